/*
 * Produces a constant options XML string from a DOM tree built in memory. createPid nests one Opts
 * element inside a PidOptions root that has ver="1.0" and gives the Opts attributes literal
 * values. It serializes the tree with an identity Transformer into a StringWriter, then flattens
 * the text to one line. The Context field is the only shared state and is used only for a Toast on
 * failure, in which case the caller receives "NA". No input is read, so the output depends only on
 * the literals and the platform's XML serializer.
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

public class CreatePIDXMLForMantraFgp {
    /**
     * Kept only so the catch block can build a Toast.
     */
    Context context;
    public CreatePIDXMLForMantraFgp(Context context) {
        this.context=context;
    }
    public String createPid(){
        // Returned as is when any step throws, so "NA" marks failure to the caller.
        String xmlString="NA";
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // The declaration gets standalone="yes" from this flag together with the STANDALONE
            // output property.
            document.setXmlStandalone(true);
            Element PidOptions=document.createElement("PidOptions");
            PidOptions.setAttribute("ver","1.0");
            document.appendChild(PidOptions);
            Element Opts=document.createElement("Opts");
            PidOptions.appendChild(Opts);
            Attr fCountAttr = document.createAttribute("fCount");fCountAttr.setValue("1");Opts.setAttributeNode(fCountAttr);
            Attr fTypeAttr = document.createAttribute("fType");fTypeAttr.setValue("2");Opts.setAttributeNode(fTypeAttr);
            // iCount and pCount are set to the empty string, which still writes iCount="" and
            // pCount="" into the output.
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
            // An identity Transformer, built without a stylesheet, serializes the tree as it
            // stands.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(domSource, result);
            // Dropping CR and LF yields one line; for input "<a>\r\n<b/>" the result is "<a><b/>".
            xmlString = writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;","<").replaceAll("&gt;",">");
            /* ============= Generate Xml from XML Document ============= */
        }catch (Exception e){
            // Shows the exception message, or "null" when it has none, then falls through to
            // return "NA".
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return xmlString;
    }

}
