/*
 * Maps each section of the ticket detail screen to the fragment class that renders it, so a
 * section fragment can be created from its enum constant. The constants are declared in order from
 * header to changes.
 */
package sk.quavania.android.purchase.fragments.TicketDetail;

public enum TicketDetailSection
{
    header(HeaderSectionFragment.class),
    activate(ActivateTicketsSectionFragment.class),
    tickets(TicketsSectionFragment.class),
    performances(PerformancesSectionFragment.class),
    informationHeader(InformationHeaderSectionFragment.class),
    dates(DatesSectionFragment.class),
    cities(CitiesSectionFragment.class),
    map(MapSectionFragment.class),
    about(AboutSectionFragment.class),
    changes(ChangesSectionFragment.class);

    private Class<? extends TicketDetailSectionFragment> clazz;

    TicketDetailSection(Class<? extends TicketDetailSectionFragment> clazz)
    {
        this.clazz = clazz;
    }

    /**
     * Creates a new fragment on each call through the class's public no-argument constructor. If
     * reflection fails, the exception is printed and null is returned, so callers must handle
     * null.
     */
    public TicketDetailSectionFragment getInstance()
    {
        try
        {
            return clazz.newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
