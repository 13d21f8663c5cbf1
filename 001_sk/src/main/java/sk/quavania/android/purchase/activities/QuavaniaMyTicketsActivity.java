/*
 * Shows the active user's ticket packages as one of four states: a login prompt, a loading
 * indicator, an empty message or the list. Each state is chosen from the shared QuavaniaPurchase
 * singleton. onCreate builds the views and asks for tickets, passing itself so that
 * onMyTicketsReady can redraw through invalidateViews. The same redraw runs on resume and after
 * the login or logout dialog returns RESULT_OK. The adapter reads its rows back through
 * getMyTicketPackages, and row clicks open the detail or activation screens.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import sk.quavania.android.purchase.R;
import sk.quavania.android.purchase.QuavaniaPurchase;
import sk.quavania.android.purchase.app.Activity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.ui.adapters.QuavaniaMyTicketsAdapter;
import sk.quavania.library.ui.widget.RecyclerView;
import sk.quavania.library.ui.widget.TextView;

/**
 * Activity showing the tickets of the active user.
 *
 */
public class QuavaniaMyTicketsActivity extends Activity implements
    QuavaniaPurchase.MyTicketsChangeListener,QuavaniaMyTicketsAdapter.MyTicketsAdapterCallback{

  /**
   * These request codes let onActivityResult tell the login dialog's result from the logout
   * dialog's result.
   */
  private final static int ACTIVITY_REQUEST_CODE_LOGIN = 32;
  private final static int ACTIVITY_REQUEST_CODE_LOGOUT = 34;

  View emptyView;
  View noActiveUserHolderView;
  RecyclerView recyclerView;
  android.support.v7.widget.RecyclerView.Adapter adapter;
  View loadingView;
  View userHolderView;
  TextView userTextView;

  View shadowView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.quavania_my_tickets_activity);
    initViews();
    // The tickets are requested on a fresh start. A recreated activity asks again only while they
    // are loading, which registers it for the running sync instead of the destroyed instance.
    if (savedInstanceState == null || QuavaniaPurchase.get().isMyTicketsLoading()) {
      QuavaniaPurchase.get().requestMyTickets(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    invalidateViews();
  }

  /**
   * Starts activity.
   *
   * @param parent Parent activity.
   */
  public static void start(android.app.Activity parent) {
    Intent intent = new Intent(parent, QuavaniaMyTicketsActivity.class);
    parent.startActivity(intent);
  }

  private void initViews() {
    emptyView = findViewById(R.id.empty_view);

    noActiveUserHolderView = findViewById(R.id.no_active_user_holder);
    findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (QuavaniaPurchase.get().useNativeLogin()) {
          QuavaniaLoginWaitingDialogActivity.start(QuavaniaMyTicketsActivity.this, ACTIVITY_REQUEST_CODE_LOGIN);
        } else {
          QuavaniaLoginDialogActivity.start(QuavaniaMyTicketsActivity.this, ACTIVITY_REQUEST_CODE_LOGIN);
        }
      }
    });

    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // The adapter is fetched once here and kept, and invalidateViews refreshes it through
    // recyclerView.getAdapter() rather than this field.
    adapter = getAdapter();
    recyclerView.setAdapter(adapter);

    loadingView = findViewById(R.id.loading);
    shadowView = findViewById(R.id.shadow);
    userHolderView = findViewById(R.id.user_holder);
    userTextView = findViewById(R.id.my_tickets_user);
    View logoutButton = findViewById(R.id.button_logout);
    logoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        QuavaniaLogoutDialogActivity.start(QuavaniaMyTicketsActivity.this, ACTIVITY_REQUEST_CODE_LOGOUT);
      }
    });
  }

  /**
   * Because it is protected, a subclass can override it to supply another adapter. The default
   * adapter gets this activity as its callback for data and clicks.
   */
  protected android.support.v7.widget.RecyclerView.Adapter getAdapter() {
    return new QuavaniaMyTicketsAdapter(getContext(), this);
  }

  /**
   * Hides every state view first, then shows exactly one of the no-user, loading, empty or list
   * views. The user header is shown in addition whenever a user is active. For example, an active
   * user who is not loading and whose getTickets() is empty sees the header plus emptyView.
   */
  private void invalidateViews() {
    emptyView.setVisibility(View.GONE);

    noActiveUserHolderView.setVisibility(View.GONE);

    // The list data is refreshed even when the list stays hidden, so the adapter re-reads
    // getMyTicketPackages before any state is shown.
    recyclerView.getAdapter().notifyDataSetChanged();
    recyclerView.setVisibility(View.GONE);

    loadingView.setVisibility(View.GONE);

    userHolderView.setVisibility(View.GONE);
    if (QuavaniaPurchase.get().isActiveAppUser()) {
      userHolderView.setVisibility(View.VISIBLE);
      // Fills the "{user}" placeholder of the string resource with the active user's email.
      userTextView.setText(TextUtils.replace(getText(R.string.quavania_my_tickets_user_text),
          new String[]{"{user}"}, new CharSequence[]{QuavaniaPurchase.get().getActiveAppUser().getEmail()}));
    }

    if (!QuavaniaPurchase.get().isActiveAppUser()) {
      noActiveUserHolderView.setVisibility(View.VISIBLE);
    } else {
      if (QuavaniaPurchase.get().isMyTicketsLoading()) {
        loadingView.setVisibility(View.VISIBLE);
      } else {
        // A null ticket list is treated the same as an empty one.
        if (QuavaniaPurchase.get().getTickets() == null || QuavaniaPurchase.get().getTickets().isEmpty()) {
          emptyView.setVisibility(View.VISIBLE);
        } else {
          recyclerView.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override
  public void onMyTicketsReady(ArrayList<TicketPackage> ticketPackages) {
    invalidateViews();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == ACTIVITY_REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
      // After a successful login the tickets are requested again for the new user, then the views
      // are redrawn.
      QuavaniaPurchase.get().requestMyTickets(this); // Repeat request
      invalidateViews();
    } else if (requestCode == ACTIVITY_REQUEST_CODE_LOGOUT && resultCode == RESULT_OK) {
      invalidateViews();
    }
  }


  @Override
  public ArrayList<TicketPackage> getMyTicketPackages() {
    // Reads the tickets from the active user object rather than from
    // QuavaniaPurchase.getTickets(), which invalidateViews checks. It returns null when there is
    // no user or the user has no ticket list.
    if (QuavaniaPurchase.get().isActiveAppUser() && QuavaniaPurchase.get().getActiveAppUser().getTickets() != null) {
      return QuavaniaPurchase.get().getActiveAppUser().getTickets();
    }

    return null;
  }

  @Override
  public void onMyTicketPackageClick(TicketPackage item) {
    QuavaniaTicketDetailActivity.start(this, item);
  }

  @Override
  public void onMyTicketPackageActivateClick(TicketPackage item) {
    // A ticket that cannot be activated here opens no screen and only shows an error message with
    // an empty title.
    if (item.isActivationAvailable()) {
      QuavaniaTicketActivationActivity.start(this, item);
    } else {
      showError("", getString(R.string.quavania_ticket_detail_activate_ticket_need_print));
    }
  }

}
