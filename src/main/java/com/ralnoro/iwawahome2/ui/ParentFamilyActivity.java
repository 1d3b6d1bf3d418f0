package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.WriteBatch;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidSyncedEvent;
import com.ralnoro.iwawahome2.realtime.models.AddFamilyRequest;
import com.ralnoro.iwawahome2.realtime.models.FamilyParent;
import com.ralnoro.iwawahome2.realtime.models.FamilyRole;
import com.ralnoro.zalvovex.iwawahome.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.xml.ActivityRouter;
import app.family.FamilyUtils;

/**
 * The family page (route parent_family, the homepage's Family tile): the kids (tap to edit, or add
 * one on kid_account_edit) and, with a parent signed in, the family's parents, the add-family
 * requests to accept or refuse, and the family's QR code (parent_family_qrcode).
 */
public class ParentFamilyActivity extends HomeBaseActivity implements
        AdapterView.OnItemClickListener, TitleBar.OnBackClickListener {

    public ArrayList<Kid> kids = new ArrayList<>();
    public ArrayList<FamilyParent> familyParents = new ArrayList<>();
    public ArrayList<AddFamilyRequest> addFamilyRequests = new ArrayList<>();
    public final ArrayList<Object> rows = new ArrayList<>();
    public ListView listView;
    public RowAdapter adapter;
    public ListenerRegistration parentsListener;
    public ListenerRegistration requestsListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_family);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setMode(1);
        titleBar.setOnBackClickListener(this);
        listView = findViewById(R.id.lv_family);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshFamilyList(true);
        EventBus.getDefault().register(this);
        if (FamilyUtils.isSignedIn()) {
            parentsListener = FamilyUtils.currentFamilyDocument().collection("parents")
                    .addSnapshotListener(new FamilyParentListener(this));
            requestsListener = FamilyUtils.addRequestsCollection().addSnapshotListener(new AddFamilyRequestListener(this));
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (parentsListener != null) {
            parentsListener.remove();
            parentsListener = null;
        }
        if (requestsListener != null) {
            requestsListener.remove();
            requestsListener = null;
        }
        familyParents.clear();
        addFamilyRequests.clear();
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        openPageInNewTask("parent_homepage");
    }

    @Override
    public final boolean onBackClick() {
        finish();
        return false;
    }

    /** Rebuilds the rows: parents, requests, kids, then "add a child" and, signed in, the QR code. */
    public void refreshFamilyList(boolean reloadKids) {
        if (reloadKids) {
            ArrayList<Kid> all = getDataManager().getAllKids();
            kids = all == null ? new ArrayList<Kid>() : all;
        }
        rows.clear();
        rows.addAll(familyParents);
        rows.addAll(addFamilyRequests);
        rows.addAll(kids);
        rows.add(R.string.add_kid_account);
        if (FamilyUtils.isSignedIn()) {
            rows.add(R.string.family_qrcode);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object row = rows.get(position);
        if (row instanceof Kid) {
            startActivity(ActivityRouter.createIntent(this, "kid_account_edit").putExtra("kid", (Parcelable) row));
        } else if (Integer.valueOf(R.string.add_kid_account).equals(row)) {
            openPage("kid_account_edit");
        } else if (Integer.valueOf(R.string.family_qrcode).equals(row)) {
            openPage("parent_family_qrcode");
        }
    }

    /** The requester becomes a parent of this family (parents/{uid} and the family's parents map); the request goes. */
    public void acceptRequest(AddFamilyRequest request) {
        DocumentReference family = FamilyUtils.currentFamilyDocument();
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        batch.set(family.collection("parents").document(request.getUid()), new FamilyParent(request.getUid(),
                request.getName(), request.getAvatarUrl(), FamilyRole.MEMBER.toString()));
        HashMap<String, Object> member = new HashMap<>();
        member.put("parents." + request.getUid(), true);
        batch.update(family, member);
        batch.delete(FamilyUtils.addRequestsCollection().document(request.getUid()));
        batch.commit();
    }

    public void refuseRequest(AddFamilyRequest request) {
        FamilyUtils.addRequestsCollection().document(request.getUid()).delete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidSyncedEvent event) {
        refreshFamilyList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidDeletedEvent event) {
        refreshFamilyList(true);
    }

    /** One row per parent, request, kid or action; a request row shows its accept and refuse buttons. */
    public final class RowAdapter extends ArrayAdapter<Object> {
        public RowAdapter() {
            super(ParentFamilyActivity.this, R.layout.listview_parent_family_item, R.id.txt_title, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final Object row = rows.get(position);
            TextView title = view.findViewById(R.id.txt_title);
            TextView subtitle = view.findViewById(R.id.txt_subtitle);
            String subtitleText = null;
            if (row instanceof FamilyParent) {
                String name = ((FamilyParent) row).getName();
                // as the homepage's profile tile shows a parent without a name
                title.setText(TextUtils.isEmpty(name) ? "Unknow" : name);
                subtitleText = getString(R.string.family_parent);
            } else if (row instanceof AddFamilyRequest) {
                title.setText(((AddFamilyRequest) row).getName());
                subtitleText = getString(R.string.family_add_request);
            } else if (row instanceof Kid) {
                title.setText(((Kid) row).getName());
                subtitleText = getString(R.string.edit_kid_account);
            } else {
                title.setText((Integer) row);
            }
            subtitle.setText(subtitleText);
            subtitle.setVisibility(subtitleText == null ? View.GONE : View.VISIBLE);
            View accept = view.findViewById(R.id.btn_accept);
            View refuse = view.findViewById(R.id.btn_refuse);
            int requestVisibility = row instanceof AddFamilyRequest ? View.VISIBLE : View.GONE;
            accept.setVisibility(requestVisibility);
            refuse.setVisibility(requestVisibility);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptRequest((AddFamilyRequest) row);
                }
            });
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseRequest((AddFamilyRequest) row);
                }
            });
            return view;
        }
    }
}
