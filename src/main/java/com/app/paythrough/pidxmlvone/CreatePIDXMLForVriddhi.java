/*
 * Produces a one-line XML string that describes constant options. In a fresh DOM document it
 * creates a PidOptions root without attributes. Under the root go an Opts element with literal
 * attribute values, an empty Demo element and a CustOpts element with one Param named
 * ValidationKey. An identity Transformer writes the tree to a StringWriter, and CR and LF
 * characters are then stripped. The single Context field matters only when a step throws: a Toast
 * shows the message and "NA" is returned in place of XML.
 */
package com.app.paythrough.pidxmlvone;

import android.content.Context;
import android.widget.Toast;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreatePIDXMLForVriddhi {
    /**
     * Has no use other than the Toast in the catch block.
     */
    Context context;
    public CreatePIDXMLForVriddhi(Context context) {
        this.context=context;
    }
    public String createPid(){
        // Reaching the return with "NA" means the try block threw before assigning the result.
        String xmlString="NA";
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // With the Transformer's STANDALONE property, this writes standalone="yes" into the
            // declaration.
            document.setXmlStandalone(true);
            Element PidOptions=document.createElement("PidOptions");
            document.appendChild(PidOptions);
            Element Opts=document.createElement("Opts");
            // Children are written in the order they are appended: Opts, then Demo, then CustOpts.
            PidOptions.appendChild(Opts);
            Attr fCountAttr = document.createAttribute("fCount");fCountAttr.setValue("1");Opts.setAttributeNode(fCountAttr);
            Attr fTypeAttr = document.createAttribute("fType");fTypeAttr.setValue("2");Opts.setAttributeNode(fTypeAttr);
            Attr iCountAttr = document.createAttribute("iCount");iCountAttr.setValue("");Opts.setAttributeNode(iCountAttr);
            Attr iTypeAttr = document.createAttribute("iType");iTypeAttr.setValue("");Opts.setAttributeNode(iTypeAttr);
            Attr pCountAttr = document.createAttribute("pCount");pCountAttr.setValue("");Opts.setAttributeNode(pCountAttr);
            Attr pTypeAttr = document.createAttribute("pType");pTypeAttr.setValue("");Opts.setAttributeNode(pTypeAttr);
            Attr formatAttr = document.createAttribute("format");formatAttr.setValue("0");Opts.setAttributeNode(formatAttr);
            Attr pidVerAttr = document.createAttribute("pidVer");pidVerAttr.setValue("2.0");Opts.setAttributeNode(pidVerAttr);
            Attr timeoutAttr = document.createAttribute("timeout");timeoutAttr.setValue("20000");Opts.setAttributeNode(timeoutAttr);
            // otp, wadh and posh are set to "" but still appear in the output as empty attributes.
            Attr otpAttr = document.createAttribute("otp");otpAttr.setValue("");Opts.setAttributeNode(otpAttr);
            Attr envAttr = document.createAttribute("env"); envAttr.setValue("P"); Opts.setAttributeNode(envAttr);
            Attr wadhAttr = document.createAttribute("wadh"); wadhAttr.setValue(""); Opts.setAttributeNode(wadhAttr);
            Attr poshAttr = document.createAttribute("posh"); poshAttr.setValue(""); Opts.setAttributeNode(poshAttr);
            // Passing "" to setTextContent adds no text node, leaving Demo empty.
            Element Demo=document.createElement("Demo"); Demo.setTextContent("");PidOptions.appendChild(Demo);
            Element CustOpts=document.createElement("CustOpts"); PidOptions.appendChild(CustOpts);
            Element Param=document.createElement("Param");CustOpts.appendChild(Param);
            Attr nameAttr = document.createAttribute("name"); nameAttr.setValue("ValidationKey"); Param.setAttributeNode(nameAttr);
            // Param is already in the tree, so attributes added now are included when it is
            // serialized.
            Attr valueAttr = document.createAttribute("value"); valueAttr.setValue("ONLY USE FOR LOCKED DEVICES."); Param.setAttributeNode(valueAttr);

            /* ============= Generate Xml from XML Document ============= */
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A Transformer made without a stylesheet performs a plain identity copy.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(domSource, result);
            // CR and LF removal joins lines, so "<Opts .../>\n<Demo/>" would become "<Opts
            // .../><Demo/>". No value contains angle brackets, so the &lt; and &gt; swaps leave
            // the text as it is.
            xmlString = writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;","<").replaceAll("&gt;",">");
            /* ============= Generate Xml from XML Document ============= */
        }catch (Exception e){
            // If getMessage() is null, the Toast reads "null"; the method still returns "NA".
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return xmlString;
    }

}
