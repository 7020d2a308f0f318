/*
 * Creates an options XML string with a PidOptions root that holds, in order, an Opts element, an
 * empty Demo element and a CustOpts element with one Param. The Opts attributes are literals,
 * several of them empty strings, and the Param carries name="ValidationKey" with a fixed text
 * value. createPid builds this tree in a new DOM document, serializes it with an identity
 * Transformer and strips line breaks. The Context field is read only when a step throws, to show a
 * Toast, and the method then returns "NA". The PidOptions root here has no attributes.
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

public class CreatePIDXMLForMorpho {
    /**
     * Only the catch block reads this, for the Toast.
     */
    Context context;

    public CreatePIDXMLForMorpho(Context context) {
        this.context = context;
    }

    public String createPid() {
        // Left as "NA" if anything below throws, which is how callers can tell failure apart from
        // XML.
        String xmlString = "NA";
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // Combined with OutputKeys.STANDALONE, this makes the declaration read
            // standalone="yes".
            document.setXmlStandalone(true);
            Element PidOptions = document.createElement("PidOptions");
            document.appendChild(PidOptions);
            Element Opts = document.createElement("Opts");
            // appendChild order fixes document order: Opts is added first, so it comes before Demo
            // and CustOpts in the output.
            PidOptions.appendChild(Opts);
            Attr fCountAttr = document.createAttribute("fCount");
            fCountAttr.setValue("1");
            Opts.setAttributeNode(fCountAttr);
            Attr fTypeAttr = document.createAttribute("fType");
            fTypeAttr.setValue("2");
            Opts.setAttributeNode(fTypeAttr);
            // Empty values such as this one are still written as attributes, e.g. iCount="", and
            // are not omitted.
            Attr iCountAttr = document.createAttribute("iCount");
            iCountAttr.setValue("");
            Opts.setAttributeNode(iCountAttr);
            Attr iTypeAttr = document.createAttribute("iType");
            iTypeAttr.setValue("");
            Opts.setAttributeNode(iTypeAttr);
            Attr pCountAttr = document.createAttribute("pCount");
            pCountAttr.setValue("");
            Opts.setAttributeNode(pCountAttr);
            Attr pTypeAttr = document.createAttribute("pType");
            pTypeAttr.setValue("");
            Opts.setAttributeNode(pTypeAttr);
            Attr formatAttr = document.createAttribute("format");
            formatAttr.setValue("0");
            Opts.setAttributeNode(formatAttr);
            Attr pidVerAttr = document.createAttribute("pidVer");
            pidVerAttr.setValue("2.0");
            Opts.setAttributeNode(pidVerAttr);
            Attr timeoutAttr = document.createAttribute("timeout");
            timeoutAttr.setValue("20000");
            Opts.setAttributeNode(timeoutAttr);
            Attr otpAttr = document.createAttribute("otp");
            otpAttr.setValue("");
            Opts.setAttributeNode(otpAttr);
            Attr envAttr = document.createAttribute("env");
            envAttr.setValue("P");
            Opts.setAttributeNode(envAttr);
            Attr wadhAttr = document.createAttribute("wadh");
            wadhAttr.setValue("");
            Opts.setAttributeNode(wadhAttr);
            Attr poshAttr = document.createAttribute("posh");
            poshAttr.setValue("");
            Opts.setAttributeNode(poshAttr);
            Element Demo = document.createElement("Demo");
            // Setting textContent to "" leaves Demo with no child nodes, so it is written as an
            // empty element.
            Demo.setTextContent("");
            PidOptions.appendChild(Demo);
            Element CustOpts = document.createElement("CustOpts");
            PidOptions.appendChild(CustOpts);
            Element Param = document.createElement("Param");
            // Param is attached before its attributes are set; the DOM is live, so the later
            // setAttributeNode calls still show up in the output.
            CustOpts.appendChild(Param);
            Attr nameAttr = document.createAttribute("name");
            nameAttr.setValue("ValidationKey");
            Param.setAttributeNode(nameAttr);
            Attr valueAttr = document.createAttribute("value");
            valueAttr.setValue("ONLY USE FOR LOCKED DEVICES.");
            Param.setAttributeNode(valueAttr);
            /* ============= Generate Xml from XML Document ============= */
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // Built with no stylesheet, this Transformer is an identity copy of the tree.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(domSource, result);
            // Removing CR and LF flattens the text, so "?>\n<PidOptions>" becomes
            // "?><PidOptions>". The &lt; and &gt; swaps find nothing to change here, since no
            // value holds an angle bracket.
            xmlString = writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            /* ============= Generate Xml from XML Document ============= */
        } catch (Exception e) {
            // A message-less exception shows as "null"; xmlString is still "NA" when the method
            // returns.
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return xmlString;
    }

}
