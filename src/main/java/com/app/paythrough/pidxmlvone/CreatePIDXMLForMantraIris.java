/*
 * Assembles a PidOptions root with ver="1.0" and one Opts child in a fresh DOM document, sets
 * twelve literal attributes on Opts, and serializes the tree through an identity Transformer.
 * Every Opts attribute here has a non-empty value: iCount is 1, fCount, pCount and pgCount are 0,
 * and posh is "UNKNOWN". The Context is used only to show a Toast when a step throws, and the
 * method then returns "NA" instead of XML.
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

public class CreatePIDXMLForMantraIris {
    /**
     * Used by nothing but the error Toast in createPid.
     */
    Context context;
    public CreatePIDXMLForMantraIris(Context context) {
        this.context=context;
    }
    public String createPid(){
        // Callers get "NA" back whenever building or serializing fails.
        String xmlString="NA";
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // Works with the STANDALONE output property to put standalone="yes" in the
            // declaration.
            document.setXmlStandalone(true);
            Element PidOptions=document.createElement("PidOptions");
            PidOptions.setAttribute("ver","1.0");
            document.appendChild(PidOptions);
            Element Opts=document.createElement("Opts");
            PidOptions.appendChild(Opts);
            Attr fCountAttr = document.createAttribute("fCount");fCountAttr.setValue("0");Opts.setAttributeNode(fCountAttr);
            Attr fTypeAttr = document.createAttribute("fType");fTypeAttr.setValue("1");Opts.setAttributeNode(fTypeAttr);
            // Attributes are keyed by name, so setting the same name twice with setAttributeNode
            // would replace the earlier node rather than add a second one.
            Attr iTypeAttr = document.createAttribute("iType");iTypeAttr.setValue("0");Opts.setAttributeNode(iTypeAttr);
            Attr iCountAttr = document.createAttribute("iCount");iCountAttr.setValue("1");Opts.setAttributeNode(iCountAttr);
            Attr pCountAttr = document.createAttribute("pCount");pCountAttr.setValue("0");Opts.setAttributeNode(pCountAttr);
            Attr pgCountAttr = document.createAttribute("pgCount");pgCountAttr.setValue("0");Opts.setAttributeNode(pgCountAttr);
            Attr formatAttr = document.createAttribute("format");formatAttr.setValue("1");Opts.setAttributeNode(formatAttr);
            Attr pidVerAttr = document.createAttribute("pidVer");pidVerAttr.setValue("2.0");Opts.setAttributeNode(pidVerAttr);
            Attr timeoutAttr = document.createAttribute("timeout");timeoutAttr.setValue("20000");Opts.setAttributeNode(timeoutAttr);
            Attr pTimeoutAttr = document.createAttribute("pTimeout");pTimeoutAttr.setValue("20000");Opts.setAttributeNode(pTimeoutAttr);
            Attr envAttr = document.createAttribute("env"); envAttr.setValue("P"); Opts.setAttributeNode(envAttr);
            Attr poshAttr = document.createAttribute("posh"); poshAttr.setValue("UNKNOWN"); Opts.setAttributeNode(poshAttr);

            /* ============= Generate Xml from XML Document ============= */
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // No stylesheet is given, so this Transformer writes the DOM out unchanged.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(domSource, result);
            // Every CR and LF is dropped, so "a\r\nb" becomes "ab". The &lt; and &gt; swaps have
            // no effect on these fixed values, since none of them contain angle brackets.
            xmlString = writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;","<").replaceAll("&gt;",">");
            /* ============= Generate Xml from XML Document ============= */
        }catch (Exception e){
            // When the exception carries no message, "" + null shows "null"; xmlString keeps its
            // "NA" value.
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Either the flattened XML or "NA", since every Exception from the try block is caught.
        return xmlString;
    }

}
