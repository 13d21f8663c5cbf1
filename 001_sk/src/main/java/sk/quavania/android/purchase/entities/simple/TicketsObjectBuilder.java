/*
 * Converts a synced performance and its purchased tickets into a TicketPackage for the my-tickets
 * screens. build copies package-level fields from the performance, its event and its venue.
 * generateTicketPerformances then turns each ticket group into a TicketPerformance that reuses
 * values already set on the package (locality, id, name, place, venue, activation flag, count), so
 * those setters must run first. A group is dropped once its end cutoff has passed, and each ticket
 * in a kept group becomes a TicketSeat. The class holds no state, and its private constructor
 * keeps it from being instantiated.
 */
package sk.quavania.android.purchase.entities.simple;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.purchase.app.SyncMyTicketsService;
import sk.quavania.android.purchase.app.Utils;
import sk.quavania.android.purchase.entities.Performance.Performance;

public abstract class TicketsObjectBuilder {

    private TicketsObjectBuilder() {
    }

    /**
     * Every field is read through getPerformance, so it must not return null, and the event,
     * venue, city and locality it leads to are dereferenced as well. The package's ticket count
     * comes from the group, and each child TicketPerformance copies this same count rather than
     * counting its own seats.
     */
    public static TicketPackage build(SyncMyTicketsService.MyPerformanceTickets myPerformanceTickets ) {
        TicketPackage ticketPackage = new TicketPackage();

        ticketPackage.setId( myPerformanceTickets.getPerformance().getID() );
        ticketPackage.setEventId( myPerformanceTickets.getPerformance().getEvent().getEventOutId() );
        ticketPackage.setLocality( myPerformanceTickets.getPerformance().getLocality() );
        // The image URL is built from the performance's locality and the event's out-id.
        ticketPackage.setImageUrl( getTicketPackageImageUrl( myPerformanceTickets ) );
        ticketPackage.setName( myPerformanceTickets.getPerformance().getEventName() );

        ticketPackage.setDate( myPerformanceTickets.getPerformance().getBegin() );
        ticketPackage.setDateFormatted( myPerformanceTickets.getPerformance().getFormattedDatetimeDescription() );
        ticketPackage.setPlaceFormatted( myPerformanceTickets.getPerformance().getVenue().getFullAddress() );
        ticketPackage.setVenue(createVenue(myPerformanceTickets.getPerformance()));
        ticketPackage.setDescription( myPerformanceTickets.getPerformance().getEvent().getDescription() );
        ticketPackage.setActivationAvailable( myPerformanceTickets.getPerformance().isTurniketVerify() );
        ticketPackage.setTicketsCount( myPerformanceTickets.getTicketsCount() );
        // This must stay after the id, locality, name, place, venue, activation and count setters,
        // because each child performance reads those values back from the package.
        ticketPackage.setTicketPerformances( generateTicketPerformances( ticketPackage, myPerformanceTickets ) );

        ticketPackage.setCategory( myPerformanceTickets.getPerformance().getEvent().getCategory() );

        // This stores the moment of building in epoch milliseconds, not the time of the
        // performance.
        ticketPackage.setCreateTime( System.currentTimeMillis() );

        return ticketPackage;
    }

    /**
     * Uses the given description when it has text, and otherwise formats begin as "d.M.yyyy
     * HH:mm". The relative time is added where the date is shown, so it does not stay frozen.
     */
    private static String generateDateFormatted( String inputDateFormatted, Date begin ) {

        String datetime = inputDateFormatted;

        // A null or empty description falls back to formatting begin. In that pattern d and M have
        // no leading zero, so single-digit days and months print as one digit, while HH and mm
        // always print two digits in 24-hour form.
        if ( datetime == null || datetime.isEmpty() ) {
            long timestamp = Utils.getTimestampFromDate( begin );
            datetime = Utils.convertTimestamp( timestamp, "d.M.yyyy HH:mm" );
        }

        return datetime;
    }

    private static ArrayList<TicketPerformance> generateTicketPerformances( TicketPackage ticketPackage, SyncMyTicketsService.MyPerformanceTickets myPerformanceTickets ) {
        ArrayList<TicketPerformance> ticketPerformances = new ArrayList<>(  );

        // A null input yields an empty list rather than null.
        if ( myPerformanceTickets == null ) {
            return ticketPerformances;
        }

        for ( SyncMyTicketsService.MyTickets myTickets : myPerformanceTickets.getTickets() ) {

            // A performance is over at its end, but not earlier than four hours after its begin
            long endPlus4Hours = myTickets.getBegin().getTime() + ( 60 * 60 * 1000 * 4 );
            // A missing end counts as 0, so Math.max then picks begin plus four hours. Example:
            // with begin 18:00 and end 20:00 the cutoff is 22:00; with begin 18:00 and end 23:30
            // it is 23:30.
            long endTime = myTickets.getEnd() != null ? myTickets.getEnd().getTime() : 0;
            long maxTime = Math.max( endPlus4Hours, endTime );
            Date endDate = new Date( maxTime );

            Date actualDate = new Date();
            // A group whose cutoff lies in the past is skipped entirely, so a package can end up
            // with no performances. The check uses the device clock at the time of building.
            if ( actualDate.after( endDate ) ) {
                continue;
            }

            TicketPerformance ticketPerformance = new TicketPerformance();
            ticketPerformance.setId( myTickets.getPerformanceId() );

            // The event id comes from the package's performance, not from the group.
            ticketPerformance.setEventId( myPerformanceTickets.getPerformance().getEvent().getEventOutId() );
            ticketPerformance.setLocality( ticketPackage.getLocality() );
            ticketPerformance.setPackageId( ticketPackage.getId() );
            // This must follow setLocality and setEventId, because the image URL is built from
            // those two fields of this same object.
            ticketPerformance.setImageUrl( getTicketPerformanceImageUrl( ticketPerformance ) );
            // When the group has no event name of its own, the package name is used.
            ticketPerformance.setName( myTickets.getEventName() != null ? myTickets.getEventName() : ticketPackage.getName() );
            ticketPerformance.setBegin( myTickets.getBegin() );
            ticketPerformance.setDateFormatted( generateDateFormatted( myTickets.getDatetimeDescription(), myTickets.getBegin() ) );
            ticketPerformance.setPlaceFormatted( ticketPackage.getPlaceFormatted() );
            ticketPerformance.setVenue( ticketPackage.getVenue() );
            ticketPerformance.setDescription( myPerformanceTickets.getPerformance().getEvent().getDescription() );
            ticketPerformance.setActivationAvailable( ticketPackage.isActivationAvailable() );
            ticketPerformance.setTicketsCount( ticketPackage.getTicketsCount() );


            ArrayList< TicketSeat > ticketSeats = new ArrayList<>();
            // The list is attached before it is filled; seats added below reach the performance
            // through the same reference.
            ticketPerformance.setTicketSeats( ticketSeats );

            // Seats keep the order of the group's tickets.
            for ( SyncMyTicketsService.MyTicket myTicket : myTickets.getTickets() ) {
                TicketSeat ticketSeat = createTicketSeat( myTicket );
                ticketSeats.add( ticketSeat );
            }

            ticketPerformances.add( ticketPerformance );
        }

        return ticketPerformances;
    }

    /**
     * Fields are copied one to one. The only conversion is the raw barcode type, which
     * TicketBarcodeType.forValue maps to its enum.
     */
    private static TicketSeat createTicketSeat( SyncMyTicketsService.MyTicket myTicket ) {
        TicketSeat ticketSeat = new TicketSeat();

        ticketSeat.setId( myTicket.getSeatId() );
        ticketSeat.setTurniketCheck( myTicket.isTurniketCheck() );
        ticketSeat.setSeatName( myTicket.getSeatName() );
        ticketSeat.setRowName( myTicket.getRowName() );
        ticketSeat.setSectorName( myTicket.getSectorName() );
        ticketSeat.setSeatSide( myTicket.getSeatSide() );
        ticketSeat.setSeatDescription( myTicket.getSeatDescription() );
        ticketSeat.setPrice(myTicket.getPrice());
        ticketSeat.setFormattedPrice( myTicket.getFormattedPrice() );
        ticketSeat.setBarcode( myTicket.getBarcode() );
        ticketSeat.setBarcodeType( TicketBarcodeType.forValue( myTicket.getBarcodeType() ) );
        ticketSeat.setDiscount( myTicket.getDiscount() );
        ticketSeat.setDiscountValue( myTicket.getDiscountValue() );
        ticketSeat.setCardpayNo( myTicket.getCardpayNo() );
        ticketSeat.setOwnerInfo( myTicket.getOwnerInfo() );

        return ticketSeat;
    }

    private static String getTicketPackageImageUrl( SyncMyTicketsService.MyPerformanceTickets myPerformanceTickets ) {
        // The {locality} placeholder is filled with the locality enum's constant name, as returned
        // by name(), and {id} with the event out-id.
        String IMAGE_URL = "https://www.eventshop-{locality}.example/Event/Image/{id}/?rozmer=600";
        return IMAGE_URL.replace( "{locality}", myPerformanceTickets.getPerformance().getLocality().name() )
                .replace( "{id}", String.valueOf( myPerformanceTickets.getPerformance().getEvent().getEventOutId() ) );
    }

    private static String getTicketPerformanceImageUrl( TicketPerformance ticketPerformance ) {
        // This uses the same template as the package URL, but fills it from this performance's own
        // locality and event id, which build copies from the package.
        String IMAGE_URL = "https://www.eventshop-{locality}.example/Event/Image/{id}/?rozmer=600";
        return IMAGE_URL.replace( "{locality}", ticketPerformance.getLocality().name()  )
                .replace( "{id}", String.valueOf( ticketPerformance.getEventId() ) );
    }

    /**
     * The venue is copied into a Venue. The city is kept as its name only, so getCity must not
     * return null.
     */
    private static Venue createVenue( Performance performance ) {
        Venue venue = new Venue();

        venue.setId( performance.getVenue().getID() );
        venue.setName( performance.getVenue().getName() );
        venue.setAddress( performance.getVenue().getAddress() );
        venue.setCity( performance.getVenue().getCity().getName() );
        venue.setPostalCode( performance.getVenue().getPostalCode() );
        venue.setLongitude( performance.getVenue().getLongitude() );
        venue.setLatitude( performance.getVenue().getLatitude() );

        return  venue;
    }
}
