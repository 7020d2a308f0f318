/*
 * Builds a fixed options document in memory with the DOM API and turns it into a single-line XML
 * string. createPid creates a PidOptions root carrying ver="1.0", adds one Opts child and sets
 * constant attributes on it. It then copies the tree through an identity Transformer into a
 * StringWriter. The stored Context is the only state, and it serves only to show a Toast when a
 * step throws, after which "NA" is returned instead of XML. Every call builds a fresh document, so
 * repeated calls give the same text.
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

public class CreatePIDXMLForIdentiFive {
    /**
     * Read only by the catch block in createPid, to show the error Toast.
     */
    Context context;
    public CreatePIDXMLForIdentiFive(Context context) {
        this.context=context;
    }
    public String createPid(){
        // Stays "NA" unless the whole try block completes, so callers must check for this value
        // before using the result as XML.
        String xmlString="NA";
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // Paired with OutputKeys.STANDALONE below so that the written declaration includes
            // standalone="yes".
            document.setXmlStandalone(true);
            Element PidOptions=document.createElement("PidOptions");
            PidOptions.setAttribute("ver","1.0");
            document.appendChild(PidOptions);
            Element Opts=document.createElement("Opts");
            PidOptions.appendChild(Opts);
            Attr fCountAttr = document.createAttribute("fCount");fCountAttr.setValue("1");Opts.setAttributeNode(fCountAttr);
            Attr fTypeAttr = document.createAttribute("fType");fTypeAttr.setValue("2");Opts.setAttributeNode(fTypeAttr);
            // An attribute set to "" is still serialized, as iCount="", and is not dropped.
            Attr iCountAttr = document.createAttribute("iCount");iCountAttr.setValue("");Opts.setAttributeNode(iCountAttr);
            Attr pCountAttr = document.createAttribute("pCount");pCountAttr.setValue("");Opts.setAttributeNode(pCountAttr);
            Attr pgCountAttr = document.createAttribute("pgCount");pgCountAttr.setValue("1");Opts.setAttributeNode(pgCountAttr);
            Attr formatAttr = document.createAttribute("format");formatAttr.setValue("0");Opts.setAttributeNode(formatAttr);
            Attr pidVerAttr = document.createAttribute("pidVer");pidVerAttr.setValue("2.0");Opts.setAttributeNode(pidVerAttr);
            Attr timeoutAttr = document.createAttribute("timeout");timeoutAttr.setValue("20000");Opts.setAttributeNode(timeoutAttr);
            Attr pTimeoutAttr = document.createAttribute("pTimeout");pTimeoutAttr.setValue("20000");Opts.setAttributeNode(pTimeoutAttr);
            Attr envAttr = document.createAttribute("env"); envAttr.setValue("P"); Opts.setAttributeNode(envAttr);
            Attr poshAttr = document.createAttribute("posh"); poshAttr.setValue(""); Opts.setAttributeNode(poshAttr);

            /* ============= Generate Xml from XML Document ============= */
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // With no stylesheet source, the Transformer copies the DOM to text unchanged.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(domSource, result);
            // Removing every CR and LF joins all lines, so a break after the declaration, as in
            // "?>\n<PidOptions", becomes "?><PidOptions".
            xmlString = writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;","<").replaceAll("&gt;",">");
            /* ============= Generate Xml from XML Document ============= */
        }catch (Exception e){
            // A null message prints as "null" through the "" + concatenation; control then reaches
            // the return with xmlString still "NA".
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return xmlString;
    }
}
