/*
 * A list adapter over a caller-owned ShareItem list, used by both the grid dialog and the list
 * dialog. getView inflates one of two row layouts depending on dividerVisible and keeps the found
 * views in a ViewHolder stored as the row's tag. On every call it binds the item's icon and label.
 * The list is kept by reference, not copied, so the caller's later clear or add changes what
 * getCount and getView see.
 */
package org.jz.virtual.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.jz.virtual.R;
import org.jz.virtual.dialog.BaseListAdapter;

public class ShareListAdapter extends BaseListAdapter {
    private List<ShareItem> items;
    private Context context;
    /**
     * Must be set before the first getView, because recycled rows keep the layout they were first
     * inflated with.
     */
    private boolean dividerVisible = false;

    public ShareListAdapter(Context context, List<ShareItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    private void bindHolder(ViewHolder holder, View convertView) {
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; a recycled row already
        // carries its ViewHolder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            if (dividerVisible) {
                // Inflating with a null parent means the row layout's root layout parameters are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.share_listview_item, null);
                // The divider is looked up only for the list layout, so it stays null in grid
                // rows.
                holder.divider = convertView
                        .findViewById(R.id.setting_item_divide);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.share_item, null);
            }

            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.share_item_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.share_item_name);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        ShareItem item = items.get(position);

        holder.iconView.setImageDrawable(item.getIcon());
        holder.nameView.setText(item.getLabel());
        // Tagging the icon with its item lets code holding only the view recover the ShareItem.
        holder.iconView.setTag(item);
        bindHolder(holder, convertView);
        return convertView;
    }

    public static final class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public View divider;
    }

}
