/*
 * Feeds a list view with one row per site that supports two-factor authentication, each row drawn
 * as a SiteListItemView. The constructor stores the context and listener, then passes the sites
 * through setSites, which builds a new filtered list. getCount, getItem and getView all index into
 * that filtered list by position. Clicks on either row button go back to SiteActionListener
 * together with the title shown in that row.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.activity.common.widget.SiteListItemView;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.pacom.android.apdrmobile.R;

import java.util.ArrayList;
import java.util.List;

public class SiteListAdapter extends BaseAdapter {

	/**
	 * The Constant LOG_TAG.
	 */
	@SuppressWarnings("unused")
	private static final String LOG_TAG = SiteListAdapter.class.getSimpleName();

	/**
	 * The Interface SiteActionListener.
	 */
	public interface SiteActionListener {

		/**
		 * On right button click.
		 *
		 * @param siteName
		 *            the site name shown in the item
		 * @param v
		 *            the item view
		 */
		public void onRightButtonClick(String siteName, SiteListItemView v);

		/**
		 * On reset click.
		 *
		 * @param siteName
		 *            the site name shown in the item
		 * @param v
		 *            the item view
		 */
		public void onResetClick(String siteName, SiteListItemView v);
	}

	/**
	 * The sites.
	 */
	private List<SiteInfo> sites = null;

	/** The listener. */
	private SiteActionListener listener = null;

	/** The context. */
	private Context context = null;


	public SiteListAdapter(Context context, List<SiteInfo> sites,
			SiteActionListener listener) {
		this.context = context;
		this.listener = listener;
		setSites(sites);
	}

	/**
	 * Keeps only the sites that support two-factor authentication.
	 */
	public void setSites(List<SiteInfo> sites) {
		// Filtering into a fresh list leaves the caller's list untouched, and a null list throws
		// NullPointerException at the loop. Example: for three sites where only the second
		// supports two-factor, the count is 1 and position 0 maps to that second site.
		List<SiteInfo> listSites = new ArrayList<>();
		for (SiteInfo site : sites) {
			if (site.isSupportTfa()) {
				listSites.add(site);
			}
		}
		this.sites = listSites;
	}

	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public Object getItem(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SiteListItemView view = null;

		// Click listeners are attached only when a row is first created, and recycled rows keep
		// them. Each handler reads the title from the row at click time, so a reused row reports
		// whichever site it currently shows.
		if (convertView == null) {
			view = new SiteListItemView(this.context);

			view.getButtonRight().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The cast requires the button's direct parent to be the item view. The name
					// passed on is the displayed title, not the user id held in the site's name
					// field.
					SiteListItemView itemView = (SiteListItemView) view.getParent();
					if (null != itemView) {
						String siteName = itemView.getText1().getText().toString();
						SiteListAdapter.this.listener.onRightButtonClick(siteName, itemView);
					}
				}
			});
			view.getButtonLeft().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SiteListItemView itemView = (SiteListItemView) view.getParent();
					if (null != itemView) {
						String siteName = itemView.getText1().getText().toString();
						SiteListAdapter.this.listener.onResetClick(siteName, itemView);
					}
				}
			});
			view.getButtonLeft().setText(context.getString(R.string.RS_RESET));
		} else {
			view = (SiteListItemView) convertView;
		}

		SiteInfo site = sites.get(position);
		view.getText1().setText(site.getTitle());
		view.getText2().setText(site.getAddress());
		// The reset button appears only when the stored status maps to Verify; any other status
		// removes it from the layout with GONE. Both the button and the status label are
		// recomputed on every bind, so a recycled row never keeps the previous site's state.
		view.getButtonLeft().setVisibility(TwoFactorAuthenticator.TfaStatus.fromValue(site.getTfaStatus()) == TwoFactorAuthenticator.TfaStatus.Verify ? View.VISIBLE : View.GONE);
		view.setTextRight(TwoFactorAuthenticator.TfaStatus.fromValue(site.getTfaStatus()).toTranslationString(context));

		return view;
	}
}
