/*
 * Shows a static map of the venue and opens the Google Maps app when it is tapped. The API key
 * comes from the app's manifest meta-data. When the key is missing or empty, no content view is
 * set and the section shows nothing. After the image view has been laid out, its measured size is
 * clamped and built into a Static Maps URL, which the shared image loader fetches into the view.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.library.ui.widget.ImageView;

public class MapSectionFragment extends TicketDetailSectionFragment
{
    /**
     * Set only when an API key exists; otherwise it stays null.
     */
    ImageView mapImageView;

    //--------------------------------------
    // Lifecycle
    //--------------------------------------

    @Override
    public void onCreateLayout(Bundle savedInstanceState)
    {
        super.onCreateLayout(savedInstanceState);

        String api_key = getGoogleMapsApiKey();
        // Null and empty keys are treated alike: no layout is set and no map is requested.
        if(api_key != null && api_key.length() > 0)
        {
            setContentView(R.layout.quavania_ticket_detail_map_section);

            mapImageView = (ImageView) findViewById(R.id.map_image);
            populateMapImage(api_key, mapImageView, getTicketPackage().getVenue().getLatitude(), getTicketPackage().getVenue().getLongitude(), getTicketPackage().getVenue().getName());
        }
    }

    private void populateMapImage(final String api_key, final ImageView mapImage, final float latitude, final float longitude, final String name)
    {
        // Waits for layout because getWidth and getHeight return zero before the view is measured,
        // and the map size is built from them.
        mapImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older versions
                // only have removeGlobalOnLayoutListener. Removing the listener makes the map load
                // once instead of on every layout pass.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mapImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    mapImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The height-to-width ratio, used to keep the view's aspect ratio when the width
                // is clamped below.
                float scale = (float)mapImage.getHeight() / (float)mapImage.getWidth();

                int width = mapImage.getWidth();
                int height = mapImage.getHeight();

                // Clamps the width to 320..640 and rescales the height. A 1080x540 view (scale
                // 0.5) requests 640x320, a 200x200 view requests 320x320, and widths already in
                // range pass through unchanged.
                if(width > 640)
                {
                    width = 640;
                    height = (int) (width * scale);
                }
                else if(width < 320)
                {
                    width = 320;
                    height = (int) (width * scale);
                }

                String url = makeMapUrl(api_key, width, height, latitude, longitude);
                QuavaniaPurchase.get().loadImage(url, mapImage);
            }
        });
        mapImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openMapApp(latitude, longitude, name);
            }
        });
    }
    private String makeMapUrl(String api_key, int width, int height, float lat, float lon)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("https://maps.googleapis.com/maps/api/staticmap?");
        sb.append("size=").append(width).append("x").append(height);
        sb.append("&zoom=").append(17);
        // %7C is the URL-encoded pipe that separates the marker colour from the marker location.
        sb.append("&markers=").append("color:").append("red").append("%7C").append(lat).append(",").append(lon);
        // These styles hide administrative features, points of interest and transit, so the venue
        // marker stands out.
        sb.append("&style=feature:administrative|visibility:off");
        sb.append("&style=feature:poi|visibility:off");
        sb.append("&style=feature:transit|visibility:off");
        sb.append("&key=").append(api_key);

        return sb.toString();
    }
    private void openMapApp(float lat, float lon, String name)
    {
        // The geo URI centres on the venue, and the q parameter drops a pin labelled with the
        // venue name. The name is URL-encoded so spaces or parentheses in it do not break the
        // query.
        String uri = "geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(name) + ")";
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // Limits the intent to the Google Maps app package, so no other map app is offered.
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    /**
     * Returns null when the package lookup fails or the key is absent.
     */
    private String getGoogleMapsApiKey()
    {
        String key = null;
        try
        {
            ApplicationInfo app = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            // metaData is null when the manifest declares no meta-data at all
            if(bundle != null)
            {
                // The same manifest key the Google Maps Android SDK reads, reused here for the
                // Static Maps request.
                key = bundle.getString("com.google.android.maps.v2.API_KEY");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return key;
    }
}
