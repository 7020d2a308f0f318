// Host-side stand-in for the biometric RD-service capture apps (com.acpl.registersdk, com.scl.rdservice,
// com.mantra.rdservice, com.evolute.rdservice, com.nextbiometrics.onetouchrdservice) under Robolectric: marks a
// device app as installed, and answers the app's in.gov.uidai.rdservice.fp.CAPTURE request with PID_DATA XML built
// from the PID_OPTIONS it was sent.
package com.app.paythrough.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Lets a Robolectric run act as a fingerprint RD-service app. install registers a package whose
 * exported activity filters the CAPTURE action. answerCapture takes the activity's pending
 * started-for-result intent, checks its action and that its target package resolves, builds
 * PID_DATA from the PID_OPTIONS extra through pidData, and returns it as a RESULT_OK reply. A
 * failed scan carries only Resp and DeviceInfo. A good scan also carries random Base64 templates,
 * one per finger or iris that Opts asks for.
 */
public final class RdServiceApp {

    public static final String CAPTURE_ACTION = "in.gov.uidai.rdservice.fp.CAPTURE";

    /** The declaration the AEPS screens cut off (its 55 characters) before parsing. */
    static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";

    private static final SecureRandom RANDOM = new SecureRandom();

    private RdServiceApp() {
    }

    /**
     * Installs the RD-service app devicePackage: a package whose capture activity resolves the CAPTURE
     * intent, so queryIntentActivities(new Intent().setPackage(devicePackage)) and getPackageInfo find it.
     */
    public static void install(String devicePackage) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager spm = shadowOf(pm);
        ComponentName capture = new ComponentName(devicePackage, devicePackage + ".CaptureActivity");

        ApplicationInfo app = new ApplicationInfo();
        app.packageName = devicePackage;
        PackageInfo info = new PackageInfo();
        info.packageName = devicePackage;
        info.versionName = "1.0";
        info.applicationInfo = app;
        spm.installPackage(info);
        spm.addActivityIfNotPresent(capture).exported = true;

        IntentFilter filter = new IntentFilter(CAPTURE_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        spm.addIntentFilterForActivity(capture, filter);
    }

    /** Answers the activity's next capture request as a good scan (errCode 0); returns the PID_DATA sent. */
    public static String answerCapture(Activity activity) {
        return answerCapture(activity, 0, "Capture Success");
    }

    /**
     * Takes the activity's next started-for-result intent, checks it is the CAPTURE request to an installed
     * device app, and answers RESULT_OK with PID_DATA: errCode 0 carries the captured biometrics, any other
     * errCode is a failed scan with errInfo. Returns the PID_DATA sent.
     */
    public static String answerCapture(Activity activity, int errCode, String errInfo) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            throw new IllegalStateException("no activity was started for result");
        }
        Intent intent = request.intent;
        if (!CAPTURE_ACTION.equals(intent.getAction())) {
            throw new IllegalStateException("not a capture request: " + intent);
        }
        String devicePackage = intent.getPackage();
        if (devicePackage == null || RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(new Intent(CAPTURE_ACTION).setPackage(devicePackage), 0).isEmpty()) {
            throw new IllegalStateException("no RD-service app installed for " + devicePackage);
        }
        String pidData = pidData(devicePackage, intent.getStringExtra("PID_OPTIONS"), errCode, errInfo);
        shadow.receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pidData));
        return pidData;
    }

    /** Builds the PidData reply to pidOptions (PidOptions/Opts: fCount, fType, iCount, pCount, format, env, wadh, posh). */
    static String pidData(String devicePackage, String pidOptions, int errCode, String errInfo) {
        Element opts;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(pidOptions.getBytes(StandardCharsets.UTF_8)));
            opts = (Element) doc.getDocumentElement().getElementsByTagName("Opts").item(0);
            if (opts == null) {
                throw new IllegalArgumentException("PID_OPTIONS without Opts");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable PID_OPTIONS: " + pidOptions, e);
        }
        int fCount = count(opts.getAttribute("fCount"));
        String fType = opts.getAttribute("fType").isEmpty() ? "0" : opts.getAttribute("fType");
        int iCount = count(opts.getAttribute("iCount"));
        int pCount = count(opts.getAttribute("pCount"));
        String format = opts.getAttribute("format").isEmpty() ? "0" : opts.getAttribute("format");
        String env = opts.getAttribute("env").isEmpty() ? "P" : opts.getAttribute("env");
        String[] posh = opts.getAttribute("posh").isEmpty() ? new String[] {"UNKNOWN"} : opts.getAttribute("posh").split(",");

        StringBuilder xml = new StringBuilder(XML_DECLARATION).append("<PidData>");
        Date now = new Date();
        if (errCode != 0) {
            xml.append("<Resp errCode=\"").append(errCode).append("\" errInfo=\"").append(escape(errInfo))
                    .append("\" fCount=\"0\" fType=\"").append(fType).append("\" iCount=\"0\" pCount=\"0\"")
                    .append(" nmPoints=\"\" qScore=\"\"/>");
            xml.append(deviceInfo(devicePackage, env)).append("</PidData>");
            return xml.toString();
        }

        StringBuilder nmPoints = new StringBuilder();
        int qSum = 0;
        StringBuilder bios = new StringBuilder();
        for (int i = 0; i < fCount; i++) {
            int points = 30 + RANDOM.nextInt(31);
            qSum += 60 + RANDOM.nextInt(36);
            nmPoints.append(i == 0 ? "" : ",").append(points);
            String position = i < posh.length ? posh[i] : "UNKNOWN";
            if (!"1".equals(fType)) {
                bios.append(bio("FMR", position, 32 + points * 6));
            }
            if (!"0".equals(fType)) {
                bios.append(bio("FIR", position, 1024));
            }
        }
        for (int i = 0; i < iCount; i++) {
            qSum += 60 + RANDOM.nextInt(36);
            bios.append(bio("IIR", "UNKNOWN", 1024));
        }
        int captured = fCount + iCount;
        int qScore = captured == 0 ? 0 : qSum / captured;

        String pid = "<Pid ts=\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(now)
                + "\" ver=\"2.0\" wadh=\"" + escape(opts.getAttribute("wadh")) + "\"><Bios>" + bios + "</Bios></Pid>";
        byte[] pidBytes = pid.getBytes(StandardCharsets.UTF_8);
        byte[] sessionKey = new byte[32];
        RANDOM.nextBytes(sessionKey);
        Base64.Encoder b64 = Base64.getEncoder();

        xml.append("<Resp errCode=\"0\" errInfo=\"").append(escape(errInfo)).append("\" fCount=\"").append(fCount)
                .append("\" fType=\"").append(fType).append("\" iCount=\"").append(iCount)
                .append("\" pCount=\"").append(pCount).append("\" nmPoints=\"").append(nmPoints)
                .append("\" qScore=\"").append(qScore).append("\"/>");
        xml.append(deviceInfo(devicePackage, env));
        // Real RD-service apps send the session key encrypted with the UIDAI public key; this stub
        // sends the raw random key.
        xml.append("<Skey ci=\"").append(new SimpleDateFormat("yyyyMMdd", Locale.US)
                .format(new Date(now.getTime() + 365L * 24 * 3600 * 1000))).append("\">")
                .append(b64.encodeToString(sessionKey)).append("</Skey>");
        // Real apps encrypt the SHA-256 hash of the Pid block with the session key; this stub
        // sends the plain hash.
        xml.append("<Hmac>").append(b64.encodeToString(sha256(pidBytes))).append("</Hmac>");
        // Real apps send the Pid block encrypted with the session key; this stub only
        // Base64-encodes it, so the Pid XML can be read back directly.
        xml.append("<Data type=\"").append("1".equals(format) ? "P" : "X").append("\">")
                .append(b64.encodeToString(pidBytes)).append("</Data>");
        return xml.append("</PidData>").toString();
    }

    private static String deviceInfo(String devicePackage, String env) {
        String[] parts = devicePackage.split("\\.");
        String provider = (parts.length > 1 ? parts[1] : devicePackage).toUpperCase(Locale.US);
        return "<DeviceInfo dpId=\"" + provider + "\" rdsId=\"" + devicePackage + "\" rdsVer=\"1.0\" mi=\"" + provider
                + "-STANDIN\" mc=\"\" dc=\"" + UUID.nameUUIDFromBytes(devicePackage.getBytes(StandardCharsets.UTF_8))
                + "\"><additional_info><Param name=\"env\" value=\"" + escape(env) + "\"/></additional_info></DeviceInfo>";
    }

    private static String bio(String type, String position, int size) {
        byte[] template = new byte[size];
        RANDOM.nextBytes(template);
        return "<Bio type=\"" + type + "\" posh=\"" + escape(position) + "\">"
                + Base64.getEncoder().encodeToString(template) + "</Bio>";
    }

    private static int count(String value) {
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
