/*
 * Generates a PidOptions XML request string whose root contains, in order, Opts, an empty Demo
 * element and a CustOpts block. Opts gets thirteen fixed attributes; iType, pType, otp and wadh
 * are empty yet still written as name="" pairs. CustOpts carries one Param with constant name and
 * value attributes. Each createPid call builds a new DOM tree and serializes it through a
 * Transformer into a StringWriter, then strips line breaks. Any exception shows a Toast and
 * returns "NA".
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

public class CreatePIDXMLTwoFactorForVriddhi {
    /**
     * Only used to show the Toast when createPid catches an exception.
     */
    Context context;

    public CreatePIDXMLTwoFactorForVriddhi(Context context) {
        this.context = context;
    }
    /**
     * Callers receive a single line of XML or the literal "NA" and must check for the latter
     * before parsing.
     */
    public String createPid() {

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // All elements come from createElement, so this flag leaves the output without
            // namespaces.
            documentBuilderFactory.setNamespaceAware(true);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // Paired with the STANDALONE output key, the declaration comes out with
            // standalone="yes".
            document.setXmlStandalone(true);
            // Root element
            final Element defaultrootElement = document.createElement("PidOptions");
            // No ver attribute is put on this root. Adding a second element directly to the
            // Document would throw and lead to "NA".
            document.appendChild(defaultrootElement);
        
            final Element Opts = document.createElement("Opts");
            // Opts is the first of three root children; appendChild order decides the serialized
            // order.
            defaultrootElement.appendChild(Opts);

            final Attr fCount = document.createAttribute("fCount");
            fCount.setValue("1");
            Opts.setAttributeNode(fCount);

            final Attr fType = document.createAttribute("fType");
            fType.setValue("0");
            Opts.setAttributeNode(fType);

            final Attr iCount = document.createAttribute("iCount");
            iCount.setValue("0");
            Opts.setAttributeNode(iCount);

			final Attr iType = document.createAttribute("iType");
            // The attribute survives with an empty value and is written as iType="".
            iType.setValue("");
            Opts.setAttributeNode(iType);
			
            final Attr pCount = document.createAttribute("pCount");
            pCount.setValue("0");
            Opts.setAttributeNode(pCount);
			
			final Attr pType = document.createAttribute("pType");
            pType.setValue("");
            Opts.setAttributeNode(pType);
			
            final Attr format = document.createAttribute("format");
            format.setValue("0");
            Opts.setAttributeNode(format);

            final Attr pidVer = document.createAttribute("pidVer");
            pidVer.setValue("2.0");
            Opts.setAttributeNode(pidVer);


            final Attr timeout = document.createAttribute("timeout");
            timeout.setValue("20000");
            Opts.setAttributeNode(timeout);

			
			// otp, like wadh below, is kept as an attribute with an empty string value.
			final Attr otp = document.createAttribute("otp");
            otp.setValue("");
            Opts.setAttributeNode(otp);
			
			
            final Attr env = document.createAttribute("env");
            env.setValue("P");
            Opts.setAttributeNode(env);

            final Attr wadh = document.createAttribute("wadh");
            wadh.setValue("");
            Opts.setAttributeNode(wadh);

            final Attr posh = document.createAttribute("posh");
            posh.setValue("UNKNOWN");
            Opts.setAttributeNode(posh);
			
     		final Element Demo = document.createElement("Demo");
            // Setting empty text leaves Demo with no children, so it is serialized as an empty
            // element between Opts and CustOpts.
            Demo.setTextContent("");
            defaultrootElement.appendChild(Demo);

			final Element CustOpts = document.createElement("CustOpts");
            // Appended last, so CustOpts closes the PidOptions content.
            defaultrootElement.appendChild(CustOpts);

            final Element Param = document.createElement("Param");
            CustOpts.appendChild(Param);

            // Param holds only name and value. Calling setAttributeNode again with either name
            // would replace that attribute.
            final Attr name = document.createAttribute("name");
            name.setValue("ValidationKey");
            Param.setAttributeNode(name);

            final Attr value = document.createAttribute("value");
            value.setValue("ONLY USE FOR LOCKED DEVICES.");
            Param.setAttributeNode(value);
			
			 TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult streamResult = new StreamResult(writer);
            transformer.transform(domSource, streamResult);
            // Drops every CR and LF so the result is one line, then turns &lt; and &gt; back into
            // < and >.
            return writer.getBuffer().toString().replaceAll("\n|\r", "").replaceAll("&lt;","<").replaceAll("&gt;",">");
        } catch (Exception e) {
            // A null getMessage() is shown as "null" because of the ""+ concatenation.
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Only reached from the catch; success returns earlier.
        return "NA";
    }
}
