/*
 * Fetches the active user's upcoming performances and their tickets from the server, then
 * publishes the merged ticket packages sorted by date. Each enqueued work starts a chain of
 * requests that run one at a time. Performance requests, one per locality, are popped from one
 * stack and each response is parsed in GetPerformancesTask. When that stack is empty, ticket
 * requests are built for performances whose stored package is missing or stale, popped from a
 * second stack and each parsed in GetTicketsForPerformanceTask. Responses reach these tasks
 * through onRequestTaskFinished by request code, and each task starts the next step from
 * onPostExecute. The last step sorts and publishes the packages, clears the static isSyncing flag
 * and counts down the latch that onHandleWork waits on.
 */
package sk.quavania.android.purchase.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Ticketing.MyPerformances;
import sk.quavania.android.purchase.entities.Ticketing.OwnerInfo;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.entities.simple.TicketPerformance;
import sk.quavania.android.purchase.entities.simple.TicketsObjectBuilder;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestTask;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.Const;

public class SyncMyTicketsService extends JobIntentService implements RequestTask.RequestTaskCallback {
    /**
     * JobIntentService requires the same job id for every enqueue of this class, and both start
     * overloads pass this one.
     */
    public static final int JOB_ID = 1000;


    //region konstanty

    //region Package
    private static final String KEY_PACKAGE_FORCE_UPDATE = "forceUpdate";
    //endregion

    //region GetMyPerformances
    private static final String URL_GET_PERFORMANCES =  Const.SERVER+"ticketing/myperformances?locality={locality}";

    /**
     * The request codes let onRequestTaskFinished route each response to the parsing task for its
     * kind of request.
     */
    private static final int REQUEST_CODE_GET_PERFORMANCES = 100;
    //endregion

    //region Get ticket for performance
    public static final String URL_GET_TICKETS_FOR_PERFORMANCE = Const.SERVER+"ticketing/mytickets/{id_performance}?locality={locality}";

    private static final int REQUEST_CODE_GET_TICKETS_FOR_PERFORMANCE = 200;
    //endregion

    //endregion


    //region premenne

    private static boolean isSyncing = false;

    /** Counted down where the chain ends; onHandleWork waits for it. */
    private CountDownLatch syncFinished = new CountDownLatch(1);

    /**
     * Filled by GetPerformancesTask with the future performances of every locality whose request
     * succeeded.
     */
    private ArrayList<Performance> futurePerformances = new ArrayList<>();
    /**
     * Filled in prepareTicketsRequests, so that a ticket response can find its Performance by the
     * id carried in the request extras.
     */
    private SparseArray<Performance> futurePerformancesById = new SparseArray<>();

    /**
     * A stack pops the last pushed request first, so localities are requested in reverse of the
     * order they were pushed.
     */
    private Stack<Request> getPerformancesRequestStack = new Stack<>();
    private Stack<Request> getTicketsRequestStack = new Stack<>();

    /**
     * Result of the sync: freshly built packages plus stored packages kept unchanged. It is sorted
     * and handed to notifyTicketsChanged at the end.
     */
    private ArrayList<TicketPackage> ticketPackages = new ArrayList<>();
    private SparseArray<TicketPackage> ticketPackageByPackageId = new SparseArray<>();
    /**
     * Snapshot of the user's packages when the sync began, never null after prepareStoredTickets.
     * Its map is keyed by package id, which needRequestForTickets compares with performance ids.
     */
    private ArrayList<TicketPackage> storedTicketPackages;
    private SparseArray<TicketPackage> storedTicketPackageByPackageId;

    /**
     * Stays 0 when the work's intent carries no such extra.
     */
    private int packageForceUpdate;
    //endregion


    //region Public methods

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if(intent != null){
            packageForceUpdate = intent.getIntExtra(KEY_PACKAGE_FORCE_UPDATE, 0);
        }

        // Work that arrives while a sync is running, or when no user is active, returns at once
        // and does nothing.
        if(!isSyncing && QuavaniaPurchase.get().isActiveAppUser()) {
            // A new latch is needed for each work, because a latch counted down by an earlier sync
            // stays open and would let await return at once.
            syncFinished = new CountDownLatch(1);
            sync();
            // The chain runs on the main thread; the work lasts until it ends, so the job and its
            // process stay alive meanwhile.
            try {
                syncFinished.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }


    private void sync(){
        if(QuavaniaPurchase.get().isActiveAppUser()){
            // Set before the first request so that isSyncing() reports true for the whole chain.
            // Both paths in requestNextTicketsForPerformance that end the chain reset it.
            isSyncing = true;
            // One instance may handle several works in turn: each sync starts from empty lists.
            futurePerformances = new ArrayList<>();
            futurePerformancesById = new SparseArray<>();
            getPerformancesRequestStack = new Stack<>();
            getTicketsRequestStack = new Stack<>();
            ticketPackages = new ArrayList<>();
            ticketPackageByPackageId = new SparseArray<>();
            // The stored snapshot must exist before any response arrives, because both parsing
            // steps and needRequestForTickets read it.
            prepareStoredTickets();
            requestForPerformances();
        }
    }

    public static boolean isSyncing(){
        return isSyncing;
    }

    /**
     * Enqueues without the force extra, so packageForceUpdate becomes 0 for this work.
     */
    public static void start(Context context){
        JobIntentService.enqueueWork(context, SyncMyTicketsService.class,  JOB_ID, new Intent());
    }

    public static void start(Context context, int packageForceUpdate){
        Intent intent = new Intent();
        intent.putExtra(KEY_PACKAGE_FORCE_UPDATE, packageForceUpdate);
        JobIntentService.enqueueWork(context, SyncMyTicketsService.class,  JOB_ID, intent);
    }


    /**
     * Pairs one performance with its parsed ticket groups as the input to
     * TicketsObjectBuilder.build.
     */
    public static class MyPerformanceTickets{

        public MyPerformanceTickets(Performance performance, ArrayList<MyTickets> tickets){
            this.performance = performance;
            this.tickets = tickets;
        }

        private Performance performance;
        private ArrayList<MyTickets> tickets;

        public Performance getPerformance(){
            return performance;
        }

        public ArrayList<MyTickets> getTickets(){
            return tickets;
        }

        public void setTickets(ArrayList<MyTickets> tickets){
            this.tickets = tickets;
        }

        /**
         * Counts only the first group's tickets. For example, groups of 3 and 2 tickets give 3,
         * while no groups or a first group with null tickets give 0.
         */
        public int getTicketsCount(){
            if(tickets == null || tickets.size() == 0)
                return 0;

            if(tickets.get(0).getTickets() == null)
                return 0;

            return tickets.get(0).getTickets().size();
        }
    }

    //endregion


    //region Private methods

    private void prepareStoredTickets(){
        // Working copy of the stored packages. A null list is replaced by an empty one so that
        // later loops need no null checks.
        storedTicketPackages = QuavaniaPurchase.get().getActiveAppUser().getTickets();

        if(storedTicketPackages == null)
            storedTicketPackages = new ArrayList<>();

        storedTicketPackageByPackageId = new SparseArray<>();

        for (TicketPackage ticketPackage:storedTicketPackages) {
            // If two packages share an id, the later one replaces the earlier one in the map.
            storedTicketPackageByPackageId.put(ticketPackage.getId(), ticketPackage);
        }
    }

    private void requestForPerformances(){
        ArrayList<Locality> localities = new ArrayList<Locality>();

        // A nonzero partner id limits the sync to that partner's locality. Otherwise every
        // Locality value gets its own request.
        if(QuavaniaPurchase.get().getPartnerId() != 0){
            Locality locality = QuavaniaPurchase.get().getLocality();

            localities.add(locality);
        }
        else{
            for (Locality locality: Locality.values()) {
                localities.add(locality);
            }
        }

        for (Locality locality : localities) {
            Request request = getRequestForPerformancesFromLocality(locality);
            getPerformancesRequestStack.push(request);
        }

        // Starts the chain. Every later step is started from GetPerformancesTask.onPostExecute.
        requestNextPerformancesTask();
    }

    private void requestNextPerformancesTask(){
        // An empty stack means every locality has answered, so the ticket phase starts with the
        // complete futurePerformances list.
        if(getPerformancesRequestStack.empty()){
            prepareTicketsRequests();
            requestNextTicketsForPerformance();
        }
        else{
            Request request = getPerformancesRequestStack.pop();

            RequestTask task = new RequestTask(request);
            task.run(this);
        }
    }

    private Request getRequestForPerformancesFromLocality(Locality locality){
        final String url = URL_GET_PERFORMANCES.replace("{locality}", locality.getServerParam());

        Request result = new Request(url, REQUEST_CODE_GET_PERFORMANCES, Request.METHOD_GET, MyPerformances.class);

        Bundle extras = new Bundle();
        // The ordinal travels with the request so that GetPerformancesTask can map the response
        // back to its Locality through Locality.values().
        extras.putInt("locality", locality.ordinal());
        result.setExtras(extras);

        return result;
    }

    private void prepareTicketsRequests(){
        for (Performance performance : futurePerformances) {
            // Every future performance is indexed, including those served from storage.
            futurePerformancesById.put(performance.getID(), performance);

            if(needRequestForTickets(performance)) {
                Request request = createRequestForTickets(performance);
                getTicketsRequestStack.push(request);
            }
            else{
                // This branch runs only when needRequestForTickets found a stored package with
                // this id, so it is not null here and is reused without a request.
                TicketPackage storedTicketPackage = storedTicketPackageByPackageId.get(performance.getID());
                ticketPackages.add(storedTicketPackage);
                ticketPackageByPackageId.put(storedTicketPackage.getId(), storedTicketPackage);
            }
        }
    }

    /**
     * Fetches again when there is no stored package with this id, when it has no performances,
     * when the ticket counts differ, when the id is the forced one, or when isStoredTicketsOld
     * says so. Because the empty check comes first, isStoredTicketsOld always sees at least one
     * TicketPerformance.
     */
    private boolean needRequestForTickets(Performance performance){
        TicketPackage storedTicketPackage = storedTicketPackageByPackageId.get(performance.getID());

        if(storedTicketPackage == null)
            return true;

        if(storedTicketPackage.getTicketPerformances() == null || storedTicketPackage.getTicketPerformances().isEmpty())
            return true;

        if(storedTicketPackage.getTicketsCount() != performance.getTicketsCount())
            return true;

        if(performance.getID() == packageForceUpdate)
            return true;

        if (isStoredTicketsOld(storedTicketPackage))
            return true;

        return false;
    }

    /**
     * A package counts as old once the current time passes the earliest begin among its
     * performances, since the create time is subtracted on both sides. For example, created at
     * 1000 with the earliest begin at 5000: at 6000 the check is 5000 > 4000, so it is old; at
     * 3000 the check is 2000 > 4000, so it is not.
     */
    private boolean isStoredTicketsOld(TicketPackage storedTicketPackage){
        final long currentTime = System.currentTimeMillis();
        final long ticketPackageCreateTime = storedTicketPackage.getCreateTime();
        long nextPerformanceBeginTime = Long.MAX_VALUE;

        for (TicketPerformance ticketPerformance:storedTicketPackage.getTicketPerformances()) {
            nextPerformanceBeginTime = Math.min(nextPerformanceBeginTime , ticketPerformance.getBegin().getTime());
        }

        if( currentTime - ticketPackageCreateTime> nextPerformanceBeginTime - ticketPackageCreateTime )
            return true;

        return false;
    }

    private void requestNextTicketsForPerformance(){
        // If the user logged out during the sync, the chain ends without publishing anything but
        // still releases the flag, the latch and the service.
        if(!QuavaniaPurchase.get().isActiveAppUser()){
            isSyncing = false;
            syncFinished.countDown();
            stopSelf();
            return;
        }
        if(!getTicketsRequestStack.empty()) {
            Request request = getTicketsRequestStack.pop();

            RequestTask task = new RequestTask(request);
            task.run( this);
        }
        else {
            // Packages are sorted in ascending date order by DateComparator before they are
            // published.
            Collections.sort(ticketPackages , new DateComparator());
            QuavaniaPurchase.get().notifyTicketsChanged(ticketPackages);
            isSyncing = false;
            syncFinished.countDown();
            stopSelf();
        }
    }

    private Request createRequestForTickets(Performance performance){
        // Each ticket request uses the performance's own locality, which can differ from the
        // locality filter used for the performance requests.
        final String url = URL_GET_TICKETS_FOR_PERFORMANCE.replace("{id_performance}", String.valueOf(performance.getID())).replace("{locality}",performance.getLocality().getServerParam());

        Request result = new Request(url, REQUEST_CODE_GET_TICKETS_FOR_PERFORMANCE, Request.METHOD_GET, MyTickets[].class);

        Bundle extras = new Bundle();
        // The id lets GetTicketsForPerformanceTask look up the performance in
        // futurePerformancesById.
        extras.putInt("performanceId", performance.getID());
        result.setExtras(extras);

        return result;
    }


    /**
     * Parses one locality's performance response on a worker thread, then continues the chain from
     * onPostExecute.
     */
    private class GetPerformancesTask extends AsyncTask<Void, Void, Void> {
        Response response;

        GetPerformancesTask(Response response){
            this.response = response;
        }

        public void run(){
            // From HONEYCOMB on, the task is given the thread pool explicitly. Older versions use
            // plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Recovers the Locality from the ordinal stored by
            // getRequestForPerformancesFromLocality.
            Locality locality = Locality.values()[response.getRequest().getExtras().getInt("locality")];

            // A response that is not OK, has an empty body, reports NoRecords or lacks an object
            // falls back to the stored packages of that locality, so the user still has those
            // tickets in the result.
            if(response.getResponseCode() == HttpURLConnection.HTTP_OK && response.getResponse() != null && !response.getResponse().isEmpty()) {
                if (response.getResponseObject() != null && response.getResponseObject().getResultStatus() != ResultStatus.NoRecords && response.getResponseObject().getReturnedObject() != null) {
                    MyPerformances myPerformances = (MyPerformances) response.getResponseObject().getReturnedObject();
                    futurePerformances.addAll(myPerformances.getFuture());
                } else {
                    restoreFromStoredPackages(locality);
                }

            }
            else{
                restoreFromStoredPackages(locality);
            }

            return null;
        }

        /**
         * These packages are added only to ticketPackages, not to ticketPackageByPackageId.
         */
        private void restoreFromStoredPackages(Locality locality){
            for (TicketPackage ticketPackage : storedTicketPackages) {
                if(ticketPackage.getLocality()==locality){
                    ticketPackages.add(ticketPackage);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onPostExecute runs after doInBackground has finished, so the next request starts
            // only after this response's data has been added.
            requestNextPerformancesTask();
        }
    }


    private class GetTicketsForPerformanceTask extends AsyncTask<Void, Void, Void> {
        Response response;

        public GetTicketsForPerformanceTask(Response response){
            this.response = response;
        }

        public void run(){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A failed or empty answer adds nothing, so this performance has no package in this
            // sync's result even if one was stored.
            if(response.getResponseCode() == HttpURLConnection.HTTP_OK && response.getResponse() != null && !response.getResponse().isEmpty()) {
                if (response.getResponseObject() != null && response.getResponseObject().getResultStatus() != ResultStatus.NoRecords && response.getResponseObject().getReturnedObject() != null) {
                    final int performanceId = response.getRequest().getExtras().getInt("performanceId");
                    Performance performance = futurePerformancesById.get(performanceId);

                    final MyTickets[] myTickets = (MyTickets[]) response.getResponseObject().getReturnedObject();

                    ArrayList<MyTickets> tickets = new ArrayList<>(Arrays.asList(myTickets));

                    MyPerformanceTickets myPerformanceTickets =  new MyPerformanceTickets(performance, tickets);

                    // The package built here is the one stored in ticketPackages and published at
                    // the end of the sync.
                    TicketPackage ticketPackage = TicketsObjectBuilder.build(myPerformanceTickets);

                    ticketPackages.add(ticketPackage);
                    ticketPackageByPackageId.put(ticketPackage.getId(), ticketPackage);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Pops the next ticket request, or finishes the sync when the stack is empty.
            requestNextTicketsForPerformance();
        }
    }

    //endregion


    //region Interface RequestTaskCallback

    @Override
    public void onRequestTaskFinished(Response response) {
        // Responses with any other request code are dropped, and the chain does not continue from
        // them.
        if(response.getRequest().getRequestCode() == REQUEST_CODE_GET_PERFORMANCES ){
            GetPerformancesTask task = new GetPerformancesTask(response);
            task.run();
        }
        else if(response.getRequest().getRequestCode() == REQUEST_CODE_GET_TICKETS_FOR_PERFORMANCE){
            GetTicketsForPerformanceTask task = new GetTicketsForPerformanceTask(response);
            task.run();
        }
    }

    //endregion



    //region Data entities
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class MyTickets {
        /**
         * Maps one element of the array that the tickets endpoint returns. JSON fields not
         * declared in this class are ignored when it is parsed.
         */
        @JsonProperty("PerformanceId")
        private int performanceId;

        @JsonProperty("EventName")
        private String eventName;

        @JsonProperty("DatetimeDescription")
        private String datetimeDescription;

        @JsonProperty("Tickets")
        private ArrayList<MyTicket> tickets;

        @JsonProperty("Begin")
        private Date begin;

        @JsonProperty("End")
        private Date end;

        public int getPerformanceId() {
            return performanceId;
        }

        public String getEventName() {
            return eventName;
        }

        public String getDatetimeDescription() {
            return datetimeDescription;
        }

        public ArrayList<MyTicket> getTickets() {
            return tickets;
        }

        public Date getBegin() {
            return begin;
        }

        public Date getEnd() {
            return end;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class MyTicket {

        /**
         * One seat's ticket inside MyTickets.Tickets. Like MyTickets, it skips any JSON fields it
         * does not declare.
         */
        @JsonProperty("SeatId")
        private int SeatId;

        @JsonProperty("TurniketCheck")
        private boolean TurniketCheck;

        @JsonProperty("SeatName")
        private String SeatName;

        @JsonProperty("RowName")
        private String RowName;

        @JsonProperty("SectorName")
        private String SectorName;

        @JsonProperty("SeatSide")
        private String SeatSide;

        @JsonProperty("SeatDescription")
        private String SeatDescription;

        @JsonProperty("Price")
        private String Price;

        @JsonProperty("FormattedPrice")
        private String FormattedPrice;

        @JsonProperty("Barcode")
        private String Barcode;

        @JsonProperty("BarcodeType")
        private String BarcodeType;

        @JsonProperty("Discount")
        private String Discount;

        @JsonProperty("DiscountValue")
        private int DiscountValue;

        @JsonProperty("CardpayNo")
        private String CardpayNo;

        @JsonProperty("OwnerInfo")
        private ArrayList<OwnerInfo> ownerInfo;


        public int getSeatId() {
            return SeatId;
        }

        public boolean isTurniketCheck() {
            return TurniketCheck;
        }

        public String getSeatName() {
            return SeatName;
        }

        public String getRowName() {
            return RowName;
        }

        public String getSectorName() {
            return SectorName;
        }

        public String getSeatSide() {
            return SeatSide;
        }

        public String getSeatDescription() {
            return SeatDescription;
        }

        public String getPrice() {
            return Price;
        }

        public String getFormattedPrice() {
            return FormattedPrice;
        }

        public String getBarcode() {
            return Barcode;
        }

        public String getBarcodeType() {
            return BarcodeType;
        }

        public String getDiscount() {
            return Discount;
        }

        public int getDiscountValue() {
            return DiscountValue;
        }

        public String getCardpayNo() {
            return CardpayNo;
        }

        public ArrayList<OwnerInfo> getOwnerInfo() {
            return ownerInfo;
        }
    }

    //endregion


    //region Comparator
    private static class DateComparator implements Comparator<TicketPackage> {

        /**
         * Orders packages by date, earliest first. A null side or two equal packages compare as 0.
         */
        @Override
        public int compare(TicketPackage lhs, TicketPackage rhs) {

            if(lhs == null || rhs == null)
                return 0;

            if (lhs.equals(rhs))
                return 0;

            // difference of the package dates in seconds
            return (int) (lhs.getDate().getTime()/  1000 - rhs.getDate().getTime() / 1000);
        }
    }

    //endregion
}
