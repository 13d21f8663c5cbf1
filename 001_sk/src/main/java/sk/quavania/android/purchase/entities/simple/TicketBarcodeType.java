/*
 * Maps the barcode type labels used in JSON to ZXing barcode formats and writer classes. Jackson
 * reads a label through forValue and writes one back through toValue, both using the shared
 * namesMap filled in the static block. Callers then pair getBarcodeFormat with a fresh writer from
 * getWriterInstance to render a code.
 */
package sk.quavania.android.purchase.entities.simple;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum TicketBarcodeType {
    /**
     * empty and code_qr share QR_CODE and QRCodeWriter, so both render the same kind of code and
     * differ only in their label.
     */
    empty(BarcodeFormat.QR_CODE, QRCodeWriter.class),
    code_qr(BarcodeFormat.QR_CODE, QRCodeWriter.class),
    code_code39(BarcodeFormat.CODE_39, Code39Writer.class),
    code_2z5(BarcodeFormat.ITF, ITFWriter.class),
    code_ean13(BarcodeFormat.EAN_13, EAN13Writer.class),
    code_code128b(BarcodeFormat.CODE_128, Code128Writer.class);

    /**
     * Each constant has exactly one key here, so the map serves both label-to-constant and
     * constant-to-label lookups.
     */
    private static Map<String, TicketBarcodeType> namesMap = new HashMap<String, TicketBarcodeType>();

    static {
        namesMap.put("", empty);
        namesMap.put("qrcode", code_qr);
        namesMap.put("code 39", code_code39);
        namesMap.put("2z5", code_2z5);
        namesMap.put("ean13", code_ean13);
        namesMap.put("code 128 b", code_code128b);
    }

    @JsonCreator
    public static TicketBarcodeType forValue(String value) {
        // Only the input is lowercased, so "QRCode" becomes "qrcode" and finds code_qr; an unknown
        // label yields null, and a null value throws NullPointerException at toLowerCase.
        return namesMap.get(value.toLowerCase());
    }

    @JsonValue
    public String toValue() {
        // Linear scan for the key whose value is this constant; with six entries this is cheap,
        // and every constant is registered, so the null fallback is not reached for them.
        for (Map.Entry<String, TicketBarcodeType> entry : namesMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }

        return null;
    }

    private BarcodeFormat barcodeFormat;
    private Class<? extends Writer> clazz;

    private TicketBarcodeType(BarcodeFormat barcodeFormat, Class<? extends Writer> clazz) {
        this.barcodeFormat = barcodeFormat;
        this.clazz = clazz;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    public Writer getWriterInstance() {
        try {
            // Builds a new writer on every call through the class's no-argument constructor; on a
            // reflection failure the trace is printed and null is returned.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }
}
