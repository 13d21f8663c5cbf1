/*
 * Shows one ticket seat as a barcode image, with the barcode characters spaced out beneath it and
 * the last six digits of the seat id. The seat and barcode type come from the fragment arguments
 * on first creation and from saved state after recreation; the type is kept as its enum ordinal.
 * The image is encoded on an AsyncTask once the image view has been laid out, at the view's
 * measured size. The static generateBarcode picks a ZXing writer from the barcode type and paints
 * the resulting bit matrix into a black and white bitmap; the other static helpers wrap it.
 */
package sk.quavania.android.purchase.fragments.TicketActivation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.entities.simple.TicketBarcodeType;
import sk.quavania.android.purchase.entities.simple.TicketSeat;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

public class TicketPageFragment extends Fragment {
    private TicketSeat seat;

    private View content;
    private View loading;

    private TextView ticketNumber;
    private ImageView codeImage;
    private TextView barcodeNumber;

    private TicketBarcodeType barcodeType;

    private static final int BARCODE_DIM = 155;

    private boolean fragmentInit;
    /**
     * Set after the first generation is started, so later runs from refresh regenerate the image
     * without switching the loading and content views.
     */
    private boolean codesGenerated;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(R.layout.ticket_activation_page_fragment);

        // prepareData must run before initViews, which reads seat and barcodeType.
        prepareData(savedInstanceState);

        findViews();

        initViews();
    }

    private void prepareData(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            seat = savedInstanceState.getParcelable("seat");
            // Reads back the ordinal saved in onSaveInstanceState; an ordinal outside the enum's
            // range throws ArrayIndexOutOfBoundsException.
            barcodeType = TicketBarcodeType.values()[savedInstanceState.getInt("barcodeType")];
        }
        else {
            seat = getArguments().getParcelable("seat");
            // The arguments must carry "seat" and the "barcodeType" ordinal; a missing int reads
            // as 0, the first enum constant.
            barcodeType = TicketBarcodeType.values()[getArguments().getInt("barcodeType")];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("seat", seat);
        outState.putInt("barcodeType", barcodeType.ordinal());
    }

    private void findViews() {
        fragmentInit = true;

        content = findViewById(R.id.content);
        loading = findViewById(R.id.loading);

        codeImage = (TicketBarcodeType.code_qr == barcodeType ? findViewById(R.id.barcode) : findViewById(R.id.barcode));

        barcodeNumber = findViewById(R.id.code_number);
        ticketNumber = findViewById(R.id.ticket_number);
    }

    private void initViews() {
        codeImage.setVisibility(ImageView.VISIBLE);

        // Posting defers the work until after layout, when the measured width and height are
        // known; the bitmap is encoded at exactly that size.
        codeImage.post(new Runnable() {
            @Override
            public void run() {
                int width = codeImage.getMeasuredWidth();
                int height = codeImage.getMeasuredHeight();

                // Pins the layout params to the measured size, the same size the bitmap is
                // generated at.
                codeImage.getLayoutParams().width = width;
                codeImage.getLayoutParams().height = height;

                // showLoading is true only on the first run, since codesGenerated is set right
                // after.
                new GenerateCode(codeImage, loading, content, !codesGenerated, seat.getBarcode(), width, height, barcodeType).execute();
                codesGenerated = true;
            }
        });

        // Puts a space before each character and after it, so barcode "123" gives " 1 2 3 ".
        String finalText = " ";

        for(int i = 0;i < seat.getBarcode().length();i++)
            finalText= finalText+seat.getBarcode().charAt(i) + " ";

        barcodeNumber.setText(finalText);

        // An id of more than six digits shows only its last six, so 12345678 gives "345678",
        // substituted for {number}; ids of six or fewer digits hide the ticket number view.
        if(String.valueOf(seat.getId())!=null && String.valueOf(seat.getId()).length()>6) {
            String ticketNumberString = String.valueOf(seat.getId()).substring(String.valueOf(seat.getId()).length()-6, String.valueOf(seat.getId()).length());
            ticketNumber.setText(getString(R.string.ticket_activation_ht_number).replace("{number}", ticketNumberString));
        } else ticketNumber.setVisibility(View.GONE);
    }

    /**
     * Depends on onActivityCreated having found the views; it starts a new generation and resets
     * both texts.
     */
    public void refresh() {
        initViews();
    }

    /**
     * Encoding runs in doInBackground; onPreExecute and onPostExecute switch between the loading
     * and content views.
     */
    class GenerateCode extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private View loadingView;
        private View contentView;
        private boolean showLoading;
        private String qrData;
        private int width;
        private int height;
        private TicketBarcodeType barcodeType;

        public GenerateCode(ImageView imageView, View loadingView, View contentView, boolean showLoading, String qrData, int width, int height, TicketBarcodeType barcodeType) {
            this.imageView = imageView;
            this.loadingView = loadingView;
            this.contentView = contentView;
            this.showLoading = showLoading;
            this.qrData = qrData;
            this.width = width;
            this.height = height;
            this.barcodeType = barcodeType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(showLoading) {
                loadingView.setVisibility(LinearLayout.VISIBLE);
                contentView.setVisibility(LinearLayout.GONE);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return generateBarcode(qrData, width, height, barcodeType);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A null bitmap, from a missing writer or a failed encode, shows the error view
            // instead; loading and content visibility are restored in both cases.
            if (bitmap != null) imageView.setImageBitmap(bitmap);
            else {
                Log.e("Utils", "generateCode - ImageBitmap is null");
                findViewById(R.id.error_code_generate).setVisibility(View.VISIBLE);
            }

            loadingView.setVisibility(LinearLayout.GONE);
            contentView.setVisibility(LinearLayout.VISIBLE);
        }
    }

    public static final void generateQrCode(android.widget.ImageView imageView, String qrData, int qrCodeDimention, boolean withPadding) {
        // Uses one dimension for both width and height, always in QR format.
        generateBarcode(imageView, qrData, qrCodeDimention, qrCodeDimention, TicketBarcodeType.code_qr);
    }

    private static final void generateBarcode(android.widget.ImageView imageView, String qrData, int width, int height, TicketBarcodeType barcodeType) {
        Bitmap imageBitmap = generateBarcode(qrData, width, height, barcodeType);
        if (imageBitmap != null) imageView.setImageBitmap(imageBitmap);
        else Log.e("Utils", "generateQrCode - ImageBitmap is null");
    }

    public static final Bitmap generateBarcode(String qrData, int width, int height, TicketBarcodeType barcodeType) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
        // MARGIN 0 drops the quiet zone, so the code fills the whole bitmap.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        hints.put(EncodeHintType.MARGIN, 0);

        BitMatrix bm = null;

        Writer codeWriter = barcodeType.getWriterInstance();

        // Barcode types without a writer yield null, which callers treat as a generation error.
        if (codeWriter == null) return null;

        try {
            bm = codeWriter.encode(qrData, barcodeType.getBarcodeFormat(), width, height, hints);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
            return null;
        } catch (java.lang.IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The matrix was requested at width by height, so each bitmap pixel maps to one matrix
        // bit: set bits become black and clear bits white.
        for (int i = 0; i < width; i++) {//width
            for (int j = 0; j < height; j++) {//height
                imageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK: Color.WHITE);
            }
        }

        return imageBitmap;
    }
}
