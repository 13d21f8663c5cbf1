/*
 * Shows a read-only venue map for a performance in a full-screen dialog. showContent acts as a
 * small state machine: the first call starts the downloads and shows a loading view, and any call
 * made once receivedLayout is set inflates the map. The map comes from one of three sources:
 * server SVG with an optional photo gallery, a bitmap image with sector polygons, or seats and
 * special points held by BasketController. Server replies reach onResponse and are routed by
 * request code to task classes. Image loader callbacks call showContent directly. Tapping a photo
 * marker opens BuyTicketsShowImagesDialogActivity with that gallery set's URLs.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.app.DialogActivity;
import sk.quavania.android.purchase.app.Fragment;
import sk.quavania.android.purchase.basket.BasketController;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSpecialPoint;
import sk.quavania.android.purchase.ui.SeatSelectorView;
import sk.quavania.library.Locality;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.connection.Connection;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.Const;
import sk.quavania.library.utils.Utils;

public class BuyTicketsVenuePreviewActivity extends DialogActivity implements SeatSelectorView.SeatSelectorListener {

	/**
	 * The {IdVenue} and {locality} placeholders are replaced in requestSvg and requestSvgPhoto.
	 * The request codes let onResponse tell the two replies apart.
	 */
	private static final String URL_GET_SVG = Const.SERVER + "venue/VenueSvgData/{IdVenue}?locality={locality}";
	private static final int REQUEST_CODE_GET_SVG = 113;
	private static final String URL_GET_SVG_PHOTO = Const.SERVER + "venue/VenueSvgPhoto/{IdVenue}?locality={locality}";
	private static final int REQUEST_CODE_GET_SVG_PHOTO = 117;

	private static final String KEY_PERFORMANCE = "performance";
	private static final String KEY_LOCALITY = "locality";

	private Performance performance;
	private Locality locality;

	/**
	 * requested stops the downloads from starting twice, and the failure handlers clear it so the
	 * reload buttons start them again. receivedLayout is the only flag that lets showContent build
	 * the map.
	 */
	private boolean requested;
	private boolean receivedLayout;

	// data

	SVG svg;
	/**
	 * Stays null until the photo request succeeds, and initViews reads it to decide whether photo
	 * markers are available.
	 */
	Gallery photoGallery;
	Bitmap bitmapLayout;

	ArrayList<SeatSelectorSectorArea> sectorAreas;
	HashMap<String, Sector> sectorByName;

	// view

	SeatSelectorView seatSelectorView;

	// events

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showWholeScreen(true);
		super.onCreate(savedInstanceState);

		initState(savedInstanceState);
		showCloseButton();
		showContent();
	}

	// init

	private void initState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			performance = savedInstanceState.getParcelable(KEY_PERFORMANCE);
			// The locality travels as its enum name, so a missing entry makes valueOf throw.
			locality = Locality.valueOf(savedInstanceState.getString(KEY_LOCALITY));
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			performance = getIntent().getExtras().getParcelable(KEY_PERFORMANCE);
			locality = Locality.valueOf(getIntent().getExtras().getString(KEY_LOCALITY));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(KEY_PERFORMANCE, performance);
		outState.putString(KEY_LOCALITY, locality.name());
	}

	// init

	private void showCloseButton() {
		getCloseButton().setVisibility(View.VISIBLE);
		getCloseButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showContent() {
		// When requestLayout finds nothing to download, it sets receivedLayout at once, so the
		// second block replaces the loading view within the same call.
		if (!requested) {
			requested = true;
			requestLayout();

			setContentView(R.layout.loading);
		}

		if (receivedLayout) {
			setContentView(R.layout.buy_tickets_venue_preview_activity_layout);

			initViews();
		}
	}

	private void requestLayout() {
		// SVG takes priority, then a venue image URL. With neither, there is nothing to download
		// and the map is built from basket data.
		if (performance.getVenue().isHasSvg()) {
			requestSvg();
			// Both requests are sent, but only the SVG reply sets receivedLayout. The photo reply
			// may arrive before or after the map exists.
			requestSvgPhoto();
		} else if (performance.getVenue().getImage() != null) {
			// The sector areas are built before the download starts, so they are ready when a
			// loader callback calls showContent.
			prepareSectorAreas();
			requestImage();
		} else {
			receivedLayout = true;
		}
	}

	private void requestSvg() {
		String urlGetSvg = URL_GET_SVG;
		urlGetSvg = urlGetSvg.replace("{IdVenue}", String.valueOf(performance.getVenue().getID()));
		urlGetSvg = urlGetSvg.replace("{locality}", locality.getServerParam());

		Request requestSvg = new Request(urlGetSvg, null);
		requestSvg.setRequestCode(REQUEST_CODE_GET_SVG);

		makeRequest(requestSvg);
	}

	private void requestSvgPhoto() {
		String urlGetSvgPhoto = URL_GET_SVG_PHOTO;
		urlGetSvgPhoto = urlGetSvgPhoto.replace("{IdVenue}", String.valueOf(performance.getVenue().getID()));
		urlGetSvgPhoto = urlGetSvgPhoto.replace("{locality}", locality.getServerParam());

		// The SVG request passes null and reads the raw response body, while this one is turned
		// into a Gallery object.
		Request requestSvgPhoto = new Request(urlGetSvgPhoto, Gallery.class);
		requestSvgPhoto.setRequestCode(REQUEST_CODE_GET_SVG_PHOTO);

		makeRequest(requestSvgPhoto);
	}

	private void prepareSectorAreas() {
		ArrayList<SeatSelectorSectorArea> sectorAreas = new ArrayList<>();

		for (Sector sector : performance.getSectors()) {
			SeatSelectorSectorArea sectorArea = new SeatSelectorSectorArea();
			sectorArea.id = sector.getID();
			sectorArea.label = sector.getName();
			sectorArea.points = sector.getMapCoords();

			if (!(sector.getPriceCategories() == null) && !(sector.getPriceCategories().size() == 0)) {
				// A sector with price categories takes the colour of its first category.
				sectorArea.color = Utils.parseColor(sector.getPriceCategories().get(0).getColor());
			} else {
				Random rand = new Random();
				// nextInt(100) yields 0..99, so grey is 150..249 and never dark.
				int grey = rand.nextInt(100) + 150;
				sectorArea.color = Color.rgb(grey, grey, grey);
			}

			sectorAreas.add(sectorArea);
		}

		this.sectorAreas = sectorAreas;
	}

	private void requestImage() {
		// Every outcome, whether failed, completed or cancelled, sets receivedLayout and shows the
		// map. Only success fills bitmapLayout, so after a failure or cancel it stays null.
		QuavaniaLibrary.get().getImageLoader().getUIL().loadImage(performance.getVenue().getImage(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				receivedLayout = true;
				showContent();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				bitmapLayout = loadedImage;

				receivedLayout = true;
				showContent();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				receivedLayout = true;
				showContent();
			}
		});
	}

	private void initViews() {
		seatSelectorView = (SeatSelectorView) findViewById(R.id.seat_selector);
		seatSelectorView.setViewOnly(true);
		SeatSelectorView.VenueLayout venueLayout = null;

		// The middle branch tests isShowImage() rather than whether an image URL exists. A venue
		// with an image URL but isShowImage() false therefore gets the basket seat layout here.
		if (performance.getVenue().isHasSvg()) {
			venueLayout = new SeatSelectorView.VenueLayout(svg, BasketController.getSeats());

			// Covers a photo reply that arrived before the map was built; a later reply is handled
			// in GetSvgPhotoTask instead.
			if (photoGallery != null) {
				venueLayout.setPhotoAvailable(true);
			}
		} else if (performance.getVenue().isShowImage()) {
			venueLayout = new SeatSelectorView.VenueLayout(bitmapLayout, sectorAreas);

			venueLayout.setImplicitStage(performance.getVenue().isShowStage());
		} else {
			// Collects the special points of every sector in the basket into one list for the
			// whole-venue layout.
			ArrayList<VenueLayoutSpecialPoint> specialPoints = new ArrayList<>();
			for (Sector sector : BasketController.getSpecialPoints().keySet()) {
				specialPoints.addAll(BasketController.getSpecialPointForSector(sector));
			}

			venueLayout = new SeatSelectorView.VenueLayout(BasketController.getSeats(), specialPoints);

			venueLayout.setImplicitStage(performance.getVenue().isShowStage());
		}

		seatSelectorView.setSeatSelectorListener(this);
		seatSelectorView.setVenueLayout(venueLayout);
	}

	// click events

	@Override
	public boolean onSvgSectorClick(String id) {
		// SVG sector taps are not acted on in this preview.
		return false;
	}

	@Override
	public boolean onBitmapSectorClick(int id) {
		Sector performanceSector = BasketController.getSectorById(id);

		// When the lookup gives null or isNSeat() is false, the view switches to that sector's
		// seats and special points; otherwise the current layout stays. The method returns true in
		// both cases.
		if (performanceSector == null || !performanceSector.isNSeat()) {
			SeatSelectorView.VenueLayout venueLayout = new SeatSelectorView.VenueLayout(BasketController.getSeatsBySector(performanceSector),
					BasketController.getSpecialPointForSector(performanceSector));
			venueLayout.setImplicitStage(BasketController.getPerformance().getVenue().isShowStage());

			seatSelectorView.setVenueLayout(venueLayout);
		}

		return true;
	}

	@Override
	public void onSeatClick(SeatSelectorView.SeatPoint seatPoint) {
		performOnSeatClick(seatPoint);
	}

	// preview only, seats are not selectable here
	private void performOnSeatClick(SeatSelectorView.SeatPoint seatPoint) {
	}

	@Override
	public void onPhotoClick(String photoId) {
		// A photo id with a leading underscore is matched without it, so "_12" looks up set "12".
		if (photoId.startsWith("_")) {
			photoId = photoId.substring(1);
		}

		GallerySet gallerySet = photoGallery.findSet(photoId);

		if (gallerySet != null) {
			ArrayList<String> urls = new ArrayList<String>();

			for (GalleryItem galleryItem : gallerySet.items) {
				// Each URL is baseUrl, then the set id, a slash and the item name; base "B/", set
				// "7" and item "a.jpg" give "B/7/a.jpg".
				String url = photoGallery.baseUrl + gallerySet.id + "/" + galleryItem.name;

				urls.add(url);
			}

			BuyTicketsShowImagesDialogActivity.start(this, urls);
		}
	}

	@Override
	public void onSeatHover(SeatSelectorView.SeatPoint seatPoint) {
	}

	@Override
	public void onSectorHover(String id) {
	}

	@Override
	public void onPhotoHover(String photoId) {
	}

	@Override
	public void onHoverLost() {
	}

	// errors

	public void showConnectionError() {
		// Reload calls showContent, which sends the requests again because the failing task
		// cleared requested.
		setContentView(R.layout.screen_error_connection_light);
		findViewById(R.id.connection_reload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showContent();
			}
		});
	}

	public void showErrorView() {
		setContentView(R.layout.screen_error_default_light);
		findViewById(R.id.error_reload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showContent();
			}
		});
	}

	// static

	public static void start(Fragment fragment, Performance performance, Locality locality, int requestCode) {
		Intent intent = new Intent(fragment.getContext(), BuyTicketsVenuePreviewActivity.class);
		intent.putExtra(KEY_PERFORMANCE, performance);
		intent.putExtra(KEY_LOCALITY, locality.name());

		fragment.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity activity, Performance performance, Locality locality, int requestCode) {
		Intent intent = new Intent(activity, BuyTicketsVenuePreviewActivity.class);
		intent.putExtra(KEY_PERFORMANCE, performance);
		intent.putExtra(KEY_LOCALITY, locality.name());

		activity.startActivityForResult(intent, requestCode);
	}

	// implementation methods

	@Override
	public void onResponse(Response response) {
		// Each task runs synchronously on the calling thread, and replies with any other request
		// code are ignored.
		if (response.getRequest().getRequestCode() == REQUEST_CODE_GET_SVG) {
			new GetSvgTask(response).run();
		} else if (response.getRequest().getRequestCode() == REQUEST_CODE_GET_SVG_PHOTO) {
			new GetSvgPhotoTask(response).run();
		}
	}

	// tasks

	private class GetSvgTask extends Connection.ResponseTask {

		public GetSvgTask(Response response) {
			super(response);
		}

		@Override
		protected void onResultOk(ResponseObject content) {
			String svgString = response.getResponse();
			try {
				// Attributes whose value is the literal text "null" are removed and a nested
				// stroke value is flattened before parsing.
				svgString = svgString.replaceAll("stroke-linecap=\"null\"", "");
				svgString = svgString.replaceAll("stroke-linejoin=\"null\"", "");
				svgString = svgString.replaceAll("stroke-dasharray=\"null\"", "");
				svgString = svgString.replaceAll("stroke=\"null\"", "");
				svgString = svgString.replaceAll("stroke=\"stroke:#000000\"", "stroke=\"#000000\"");
				svgString = svgString.replaceAll("stroke-width=\"null\"", "");

				// Sector names in parentheses in the SVG text are placeholders. Each one is
				// removed, or replaced with the sector's free-seat total when free seats are
				// shown. For example, sector "A" with categories holding 3 and 5 free seats turns
				// "(A)" into "(8)".
				for (Sector sector : performance.getSectors()) {
					if (!performance.isShowFreeSeats()) {
						svgString = svgString.replace("(" + sector.getName() + ")", "");
					} else {
						int freeSeatsCount = 0;
						if (sector.getPriceCategories() != null) {
							for (PriceCategory priceCategory : sector.getPriceCategories()) {
								freeSeatsCount += priceCategory.getSeatsFreeCount();
							}
						}

						svgString = svgString.replace("(" + sector.getName() + ")", "(" + String.valueOf(freeSeatsCount) + ")");
					}
				}

				svg = SVG.getFromString(svgString);
			} catch (SVGParseException e) {
				// A parse failure shows the error view, as a refused reply does.
				e.printStackTrace();
				requested = false;
				showErrorView();
				return;
			}

			// Only a successfully parsed SVG reaches this point and unlocks the map.
			receivedLayout = true;
			showContent();
		}

		@Override
		protected void onConnectionError() {
			super.onConnectionError();

			// Clearing the flag makes the reload button send both the SVG and photo requests
			// again.
			requested = false;

			showConnectionError();
		}

		@Override
		protected void onResultError(ResultStatus resultStatus) {
			super.onResultError(resultStatus);

			requested = false;

			showErrorView();
		}
	}

	private class GetSvgPhotoTask extends Connection.ResponseTask {

		public GetSvgPhotoTask(Response response) {
			super(response);
		}

		@Override
		protected void onResultOk(ResponseObject content) {
			// Stored for initViews and onPhotoClick. If the map already exists, its layout is told
			// photos are available.
			photoGallery = (Gallery) content.getReturnedObject();

			if (seatSelectorView != null) {
				seatSelectorView.getVenueLayout().setPhotoAvailable(true);
			}
		}
	}

	// inner classes

	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class SeatSelectorSectorArea implements SeatSelectorView.SectorArea {

		/**
		 * The bitmap-mode sector polygon fields, filled from Sector data in prepareSectorAreas and
		 * read by SeatSelectorView through the getters.
		 */
		int id;
		String label;
		int color;
		ArrayList<Point> points;

		@Override
		public int getId() {
			return id;
		}

		@Override
		public ArrayList<Point> getPoints() {
			return points;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public int getColor() {
			return color;
		}
	}

	/**
	 * The photo gallery index returned by the server, mapped from JSON with unknown fields
	 * ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class Gallery {

		@JsonProperty("BaseUrl")
		String baseUrl;

		@JsonProperty("Sets")
		ArrayList<GallerySet> sets;

		public GallerySet findSet(String setId) {
			// Returns null when the reply had no sets, or when no set id equals setId. Otherwise
			// it returns the first set whose id matches.
			if (sets == null) {
				return null;
			}

			for (GallerySet gallerySet : sets) {
				if (gallerySet.id.equals(setId)) {
					return gallerySet;
				}
			}

			return null;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class GallerySet {

		@JsonProperty("Set")
		String id;

		@JsonProperty("Items")
		ArrayList<GalleryItem> items;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class GalleryItem {

		@JsonProperty("No")
		int index;

		@JsonProperty("Name")
		String name;
	}
}
