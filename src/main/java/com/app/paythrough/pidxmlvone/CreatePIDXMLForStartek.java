/*
 * Turns a fixed set of options into one line of XML. createPid builds a new DOM document whose
 * PidOptions root has no attributes and contains Opts, then an empty Demo, then CustOpts holding a
 * single Param named ValidationKey. Every attribute value is a string literal, and many are empty.
 * The tree is serialized by an identity Transformer into a StringWriter, and line breaks are
 * removed. The Context is the only field and is used only for a Toast when a step throws, in which
 * case "NA" is returned.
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

public class CreatePIDXMLForStartek {
    /**
     * Needed only to build the failure Toast in createPid.
     */
    Context context;
    public CreatePIDXMLForStartek(Context context) {
        this.context=context;
    }
    public String createPid(){
        // The "NA" default survives only on failure; any successful run overwrites it.
        String xmlString="NA";
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // Together with the STANDALONE property set on the Transformer, this gives
            // standalone="yes" in the declaration.
            document.setXmlStandalone(true);
            Element PidOptions=document.createElement("PidOptions");
            document.appendChild(PidOptions);
            Element Opts=document.createElement("Opts");
            PidOptions.appendChild(Opts);
            Attr fCountAttr = document.createAttribute("fCount");fCountAttr.setValue("1");Opts.setAttributeNode(fCountAttr);
            Attr fTypeAttr = document.createAttribute("fType");fTypeAttr.setValue("2");Opts.setAttributeNode(fTypeAttr);
            // setAttributeNode replaces any earlier attribute of the same name, so each name here
            // appears once; empty strings are written as name="".
            Attr iCountAttr = document.createAttribute("iCount");iCountAttr.setValue("");Opts.setAttributeNode(iCountAttr);
            Attr iTypeAttr = document.createAttribute("iType");iTypeAttr.setValue("");Opts.setAttributeNode(iTypeAttr);
            Attr pCountAttr = document.createAttribute("pCount");pCountAttr.setValue("");Opts.setAttributeNode(pCountAttr);
            Attr pTypeAttr = document.createAttribute("pType");pTypeAttr.setValue("");Opts.setAttributeNode(pTypeAttr);
            Attr formatAttr = document.createAttribute("format");formatAttr.setValue("0");Opts.setAttributeNode(formatAttr);
            Attr pidVerAttr = document.createAttribute("pidVer");pidVerAttr.setValue("2.0");Opts.setAttributeNode(pidVerAttr);
            Attr timeoutAttr = document.createAttribute("timeout");timeoutAttr.setValue("20000");Opts.setAttributeNode(timeoutAttr);
            Attr otpAttr = document.createAttribute("otp");otpAttr.setValue("");Opts.setAttributeNode(otpAttr);
            Attr envAttr = document.createAttribute("env"); envAttr.setValue("P"); Opts.setAttributeNode(envAttr);
            Attr wadhAttr = document.createAttribute("wadh"); wadhAttr.setValue(""); Opts.setAttributeNode(wadhAttr);
            Attr poshAttr = document.createAttribute("posh"); poshAttr.setValue(""); Opts.setAttributeNode(poshAttr);
            // An empty textContent adds no text node, so Demo serializes with no content; it is
            // appended after Opts, which fixes its position.
            Element Demo=document.createElement("Demo"); Demo.setTextContent("");PidOptions.appendChild(Demo);
            Element CustOpts=document.createElement("CustOpts"); PidOptions.appendChild(CustOpts);
            Element Param=document.createElement("Param");CustOpts.appendChild(Param);
            Attr nameAttr = document.createAttribute("name"); nameAttr.setValue("ValidationKey"); Param.setAttributeNode(nameAttr);
            // These attributes are added after Param has joined CustOpts; because the tree is
            // live, they still reach the output.
            Attr valueAttr = document.createAttribute("value"); valueAttr.setValue("ONLY USE FOR LOCKED DEVICES."); Param.setAttributeNode(valueAttr);


            /* ============= Generate Xml from XML Document ============= */
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // Lacking a stylesheet, newTransformer() gives a copy step that writes the DOM out as
            // is.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(domSource, result);
            // After CR and LF removal the XML is a single line, e.g. "?>\r\n<PidOptions>" turns
            // into "?><PidOptions>"; the entity swaps have nothing to act on, as no literal
            // contains < or >.
            xmlString = writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;","<").replaceAll("&gt;",">");
            /* ============= Generate Xml from XML Document ============= */
        }catch (Exception e){
            // Shows "null" when the exception has no message; the method then returns "NA".
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return xmlString;
    }

}
