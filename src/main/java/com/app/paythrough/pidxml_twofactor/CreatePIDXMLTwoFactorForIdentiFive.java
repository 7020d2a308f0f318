/*
 * Builds one fixed PidOptions XML request and returns it as a single-line string. createPid makes
 * a new DOM document on each call and puts one Opts element under the PidOptions root. It gives
 * Opts eleven attributes with constant values, serializes the tree through a Transformer into a
 * StringWriter and strips the line breaks. The Context is used only for a Toast on failure, so
 * every successful call returns the same text, and any exception yields "NA".
 */
package com.app.paythrough.pidxml_twofactor;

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

public class CreatePIDXMLTwoFactorForIdentiFive {
    /**
     * Read only by the failure Toast in createPid.
     */
    Context context;

    public CreatePIDXMLTwoFactorForIdentiFive(Context context) {
        this.context = context;
    }
    /**
     * Returns either the XML text or the literal "NA", so callers must check for "NA" before
     * treating the result as XML.
     */
    public String createPid() {

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Elements below are made with createElement, not createElementNS, so they carry no
            // namespace despite this setting.
            documentBuilderFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // Works with the STANDALONE output key set on the transformer, so the written
            // declaration says standalone="yes".
            document.setXmlStandalone(true);
            // Root element
            final Element defaultrootElement = document.createElement("PidOptions");

            defaultrootElement.setAttribute("ver","1.0");
            // A Document takes only one element child; appending a second root would throw and end
            // in the "NA" path.
            document.appendChild(defaultrootElement);

            final Element Opts = document.createElement("Opts");
            defaultrootElement.appendChild(Opts);

            // Each name on Opts is used once. setAttributeNode with a name already present
            // replaces the earlier node rather than adding a second.
            final Attr fCount = document.createAttribute("fCount");
            fCount.setValue("1");
            Opts.setAttributeNode(fCount);

            final Attr fType = document.createAttribute("fType");
            fType.setValue("0");
            Opts.setAttributeNode(fType);

            final Attr iCount = document.createAttribute("iCount");
            iCount.setValue("0");
            Opts.setAttributeNode(iCount);

            final Attr pCount = document.createAttribute("pCount");
            pCount.setValue("0");
            Opts.setAttributeNode(pCount);

            final Attr pgCount = document.createAttribute("pgCount");
            pgCount.setValue("1");
            Opts.setAttributeNode(pgCount);

            final Attr format = document.createAttribute("format");
            format.setValue("0");
            Opts.setAttributeNode(format);

            final Attr pidVer = document.createAttribute("pidVer");
            pidVer.setValue("2.0");
            Opts.setAttributeNode(pidVer);

            final Attr timeout = document.createAttribute("timeout");
            timeout.setValue("20000");
            Opts.setAttributeNode(timeout);

            final Attr pTimeout = document.createAttribute("pTimeout");
            pTimeout.setValue("20000");
            Opts.setAttributeNode(pTimeout);

            final Attr env = document.createAttribute("env");
            env.setValue("P");
            Opts.setAttributeNode(env);

            final Attr posh = document.createAttribute("posh");
            posh.setValue("UNKNOWN");
            Opts.setAttributeNode(posh);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult streamResult = new StreamResult(writer);
            transformer.transform(domSource, streamResult);
            // Drops every CR and LF so the result is one line, then turns &lt; and &gt; back into
            // < and >. No value set here contains either.
            return writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;","<").replaceAll("&gt;",">");
        } catch (Exception e) {
            // The ""+ prefix turns a null message into the text "null", so the Toast still has
            // something to show.
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Only reached after the catch, because the success path returns inside the try.
        return "NA";
    }
}
