/*
 * Binds a list of ListItem objects to rows drawn from five layouts, one per view type.
 * getItemViewType scores each item: 1 for an icon and 2 for a description, or 4 when a second
 * description is present. getView uses that score to index itemLayouts and reuses a recycled row
 * only when its ItemViewHolder holds the same type. It then fills the title, descriptions and icon
 * by counting the score back down. Backgrounds, fonts and icon sizes fall back to ListItem
 * defaults when the item gives none. The int[] constructor builds items from string resource ids.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.CommonDrawableRes;
import com.elvator.common.CommonLayoutRes;

import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter extends BaseListAdapter {
	/**
	 * Indexed by the view type from getItemViewType: 0 title only, 1 icon, 2 description, 3 icon
	 * and description, 4 second description as well; the order must match that scoring.
	 */
	protected static final int[] itemLayouts = { CommonLayoutRes.normal_list_item_base,
			CommonLayoutRes.normal_list_item_icon, CommonLayoutRes.normal_list_item_description,
			CommonLayoutRes.normal_list_item_icon_description, CommonLayoutRes.common_list_item_icon_description2 };
	protected List<? extends ListItem> items = null;
	protected LayoutInflater inflater = null;
	private Context context = null;

	public CommonListAdapter(Context paramContex, List<? extends ListItem> paramItems) {
		context = paramContex;
		items = paramItems;
		inflater = LayoutInflater.from(context);
	}

	public CommonListAdapter(Context paramContext, int[] paramIds) {
		this(paramContext, buildItems(paramContext, paramIds));
	}

	/**
	 * Sets the given size (in pixels) and color on the view and returns the view's previous size
	 * and default color; when either argument is null it changes nothing and returns null. getView
	 * ignores the returned value.
	 */
	private ListItem.FontInfo applyFont(TextView textView, ListItem.FontInfo font) {
		ListItem.FontInfo oldfont = null;

		if (textView == null || font == null) {
			return oldfont;
		}

		float oldSize = textView.getTextSize();
		int oldColor = textView.getTextColors().getDefaultColor();

		oldfont = new ListItem.FontInfo(oldSize, oldColor);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
		textView.setTextColor(font.color);

		return oldfont;
	}

	/**
	 * Each id is passed as the first ListItem argument and, resolved through
	 * getResources().getString, as the second.
	 */
	private static List<ListItem> buildItems(final Context context, final int[] ids) {
		final List<ListItem> list = new ArrayList<ListItem>();
		for (int i = 0; i < ids.length; i++) {
			list.add(new ListItem(ids[i], context.getResources().getString(ids[i]), null, -1, null));
		}
		return list;
	}

	@Override
	public View getView(int position, boolean arg1, View convertView, ViewGroup parent, boolean arg4) {
		// Positions past the end return the recycled view unchanged rather than reading past the
		// list.
		if (getCount() <= position) {
			return convertView;
		}

		final ListItem item = items.get(position);
		final int viewType = getItemViewType(position);

		ItemViewHolder holder = null;
		boolean buildNewView;
		// A recycled row is kept only if the ItemViewHolder in its tag was built for the same view
		// type, because a row of another type may lack the child views filled below.
		if (convertView != null) {
			holder = (ItemViewHolder) convertView.getTag();
			buildNewView = holder.getViewType() != viewType;
		} else {
			buildNewView = true;
		}

		if (buildNewView) {
			final int layoutId = itemLayouts[viewType];
			// Inflating with attachToRoot false still gives the row layout params from the parent,
			// which the type 4 height change below relies on.
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ItemViewHolder(convertView);
			holder.setViewType(viewType);
			convertView.setTag(holder);
		}

		final Drawable itembg = item.getBackground(context);
		convertView.setBackgroundDrawable(itembg != null ? itembg : ListItem.getDefBackground(context));

		final Object titleobj = item.getTransFormedCommonTitle();
		// toString is called on the title directly, so getTransFormedCommonTitle must not return
		// null.
		holder.getTitleView().setText(titleobj.toString());
		ListItem.FontInfo titlefont = item.getTitleFont(context);

		titlefont = titlefont == null ? ListItem.getDefTitleFont(context) : titlefont;

		applyFont(holder.getTitleView(), titlefont);

		// bases counts the score down. Type 4 sets the row height and second description, then
		// becomes 3. A value of 2 or more fills the description and drops by 2. What is left at 1
		// gets the icon. For example, type 3 fills the description (3 to 1) and then the icon (0
		// after the decrement), while type 2 fills only the description (2 to 0, then -1 skips the
		// icon).
		int bases = viewType;
		ListItem.FontInfo descfont = null;
		if (bases == 4) {
			convertView.getLayoutParams().height = item.getItemHeight2(context);
			bases = 3;

			final Object description2 = item.getCommonDescription2();
			// getItemViewType picks type 4 only when getCommonDescription2 is non-null and
			// non-empty.
			holder.getDescription2View().setText(description2.toString());
			descfont = item.getDesFont(context);
			descfont = descfont == null ? ListItem.getDefDesFont(context) : descfont;

			applyFont(holder.getDescription2View(), descfont);
		}

		if ((bases - 2) >= 0) {
			bases -= 2;
			final Object description = item.getCommonDescription();
			holder.getDescriptionView().setText(description != null ? description.toString() : "");

			descfont = item.getDesFont(context);
			descfont = descfont == null ? ListItem.getDefDesFont(context) : descfont;
			applyFont(holder.getDescriptionView(), descfont);
		}

		bases = bases - 1;
		if (bases >= 0) {
			final ImageView iv = holder.getIconView();

			Drawable noFound = null;
			// A multi-selected item shows the multi_selected drawable in place of its own icon.
			if (item.isMultiSelected()) {
				noFound = context.getResources().getDrawable(CommonDrawableRes.multi_selected);
			} else {
				noFound = item.getCommonIcon(context);
			}
			// If the icon id does not resolve, the image is cleared.
			if (noFound == null) {
				try {
					noFound = context.getResources().getDrawable(item.getCommonIconId());
				} catch (Resources.NotFoundException notFound) {
				}
			}
			iv.setImageDrawable(noFound);

			// Only the Rect's width and height are used; they become the icon view's layout size.
			Rect size = item.getIconSize(context);

			if (size == null) {
				size = ListItem.getDefIconSize(context);
			}

			final ViewGroup.LayoutParams params = iv.getLayoutParams();
			params.width = size.width();
			params.height = size.height();

		}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public BaseListItem getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 for positions past the end or for null entries.
		if (getCount() > position && items.get(position) != null) {
			final long itemId = items.get(position).itemId;
			return itemId;
		}
		return -1;
	}

	@Override
	public int getItemViewType(int position) {
		// 4 表示有第二行描述；否则图标计 1，描述计 2
		int viewType = 0;
		final ListItem item = items.get(position);
		// A non-empty second description overrides the rest, so the result is 4 whatever the icon
		// and first description are.
		if (item.getCommonDescription2() != null && item.getCommonDescription2().toString().length() != 0) {
			viewType = 4;
		} else {
			// An icon counts when either a drawable is returned or the icon id is not -1.
			viewType += (item.getCommonIcon(context) != null || item.getCommonIconId() != -1) ? 0x01 : 0x00;
			viewType += item.getCommonDescription() != null && item.getCommonDescription()
					.toString().length() != 0 ? 0x02 : 0x00;
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Matches itemLayouts.length, so recycled rows are only offered back within these five
		// types.
		return 5;
	}

}
