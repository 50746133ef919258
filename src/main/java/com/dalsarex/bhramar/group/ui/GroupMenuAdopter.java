/*
 * Feeds an expandable side-menu list with one group per provider name, each holding that
 * provider's categories behind a leading "All" entry. The constructor flattens the providers into
 * a header list and a child map keyed by provider name, and the adapter callbacks reach children
 * through that name. Tapping a child closes the sliding menu and saves the tapped group and child
 * positions in the "prefrenceSlider" preferences, which GroupMenuFragment reads back to re-expand
 * that group.
 */
package com.dalsarex.bhramar.group.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.group.model.Category;
import com.dalsarex.bhramar.group.model.Provider;
import com.dalsarex.bhramar.utils.swipeui.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMenuAdopter extends BaseExpandableListAdapter {

	Context context;
	/**
	 * Title of the group most recently bound in getGroupView; each group render overwrites it, so
	 * it follows drawing order rather than any one child's group.
	 */
	private String headerTitle;
	/**
	 * Children keyed by provider name; providers whose category list is null get no entry, and two
	 * providers with the same name share one key, the later list replacing the earlier one while
	 * both headers stay.
	 */
	HashMap<String, List<Category>> listDataChild;

	/**
	 * One provider name per provider in input order, including providers with no categories, so
	 * group positions match the input list.
	 */
	List<String> listDataHeader;
	FragmentActivity activity;

	public GroupMenuAdopter(FragmentActivity activity,
			ArrayList<Provider> array) {
		this.activity = activity;

		createCollection(array);
	}

	/**
	 * If the input list is null the loop throws at once and the catch leaves both collections
	 * empty, giving a menu with no groups.
	 */
	private void createCollection(ArrayList<Provider> arrayGroup) {
		try {
			listDataHeader = new ArrayList<String>();
			listDataChild = new HashMap<String, List<Category>>();

			for (Provider provider : arrayGroup) {
				listDataHeader.add(provider.getProviderName());
				ArrayList<Category> arrCategories = provider
						.getArrayListCategory();
				List<Category> list = new ArrayList<Category>();
				if (arrCategories != null) {
					for (Category groupCategory : arrCategories) {
						list.add(groupCategory);
					}
					// Each group starts with an "All" entry
					Category categoryAll = new Category("All", "0", false, 0);
					// Inserting at index 0 after the copy shifts every real category down by one:
					// categories [A, B] become [All, A, B], so child position 0 is always "All"
					// and A is child 1.
					list.add(0, categoryAll);
					listDataChild.put(provider.getProviderName(), list);
				}
			}
		} catch (Exception e) {

		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Resolves the group position to a provider name, then indexes that name's child list; a
		// group without a map entry would throw here, but getChildrenCount reports 0 for it, so
		// the list does not ask for its children.
		return this.listDataChild.get(this.listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final Category c = (Category) getChild(groupPosition, childPosition);

		String headerTitle1 = null;
		if ("All".equals(c.getCategoryName())) {
			headerTitle1 = headerTitle;
		} else {
			headerTitle1 = c.getCategoryName();
		}

		boolean isLocal = c.isLocal();
		// Rows are recycled, so a view is inflated only when the list has none to reuse and
		// everything below is rebound on every call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.exp_list_child, null);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.textChild);
		textView.setSelected(true);
		textView.setText(c.getCategoryName());

		// The count badge appears only for local categories with a nonzero widget value.
		if (c.isLocal()) {
			TextView textWidget = (TextView) convertView
					.findViewById(R.id.textWidget);
			int matchedNum = c.getWidget();

			if (matchedNum != 0) {
				textWidget.setVisibility(View.VISIBLE);
				textWidget.setText(matchedNum + "");
			} else {
				// Hiding the badge in every other branch matters because a recycled row may still
				// show a count from the category it displayed before.
				textWidget.setVisibility(View.GONE);
			}
		} else {
			convertView.findViewById(R.id.textWidget).setVisibility(View.GONE);
		}

		// The listener is replaced on every bind so a recycled row captures its current group and
		// child positions, not those of an earlier bind.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingFragmentActivity) activity).getSlidingMenu().toggle();
				storePositionOnSharePrefrances(groupPosition, childPosition);
			}

			private void storePositionOnSharePrefrances(int groupPosition,
					int childPosition) {

				SharedPreferences preferences = activity
						.getSharedPreferences("prefrenceSlider", 0);
				SharedPreferences.Editor editor = preferences.edit();
				// Clearing first wipes every key in the "prefrenceSlider" file, so after commit it
				// holds only the two positions just written.
				editor.clear();
				editor.putInt("groupPos", groupPosition);

				editor.putInt("childPos", childPosition);
				editor.commit();

			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no child-map entry (null categories) makes the lookup throw, and the catch
		// turns that into a count of 0.
		int i = 0;
		try {
			i = this.listDataChild.get(this.listDataHeader.get(groupPosition))
					.size();
		} catch (Exception e) {

		}

		return i;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Saved in the shared field as well as drawn, so the field always holds the last group
		// title rendered.
		headerTitle = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.group_menu_drawable,
					null);
		}

		TextView textViewGroup = (TextView) convertView
				.findViewById(R.id.groupName);
		textViewGroup.setText(headerTitle);
		textViewGroup.setSelected(true);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
