/*
 * Feeds an ExpandableListView of ranking groups, each with an optional list of sub-rankings.
 * groups and children are parallel lists that are read directly on every call, so both must stay
 * aligned by group index. Group and child views are inflated fresh on each call. Groups with a
 * cover name get a mapped icon and report taps to itemClickListener; groups without one get the
 * "more" icon and no listener of their own. Child taps always go to the listener when one is set.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.RankingList;
import com.nordelor.changreader.listener.ItemClickListener;

import java.util.List;

public class RankingExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;

    private LayoutInflater inflater;
    /**
     * children.get(i) holds the sub-rankings of groups.get(i); every group needs an entry, even an
     * empty list, or getChildrenCount and getGroupView fail for that group.
     */
    private List<RankingList.ManBean> groups;
    private List<List<RankingList.ManBean>> children;
    /**
     * May stay null, in which case taps handled here do nothing.
     */
    private ItemClickListener<RankingList.ManBean> itemClickListener;

    public RankingExpandableAdapter(Context context, List<RankingList.ManBean> groups, List<List<RankingList.ManBean>> children) {
        this.children = children;
        this.groups = groups;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within one group, which is consistent with hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored, so no listener or visibility from an earlier group carries over
        // to this one.
        final View groupView = inflater.inflate(R.layout.rank_group_item_layout, null);
        ImageView iconView = (ImageView) groupView.findViewById(R.id.rank_group_icon);

        // Only groups with a cover name get a click listener; the others have none and leave taps
        // to the list's own group click handling.
        if (!TextUtils.isEmpty(groups.get(groupPosition).cover)) {
            iconView.setImageResource(getGroupIcon(groups.get(groupPosition).cover));

            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(groupView, groupPosition, groups.get(groupPosition));
                    }
                }
            });
        } else {
            iconView.setImageResource(R.drawable.rank_group_more);
        }

        TextView nameView = (TextView) groupView.findViewById(R.id.rank_group_name);
        nameView.setText(groups.get(groupPosition).title);

        ImageView expandView = (ImageView) groupView.findViewById(R.id.rank_group_expand);
        // The arrow shows only for groups that have children, pointing up when expanded and down
        // when collapsed.
        if (children.get(groupPosition).size() > 0) {
            if (isExpanded) {
                expandView.setImageResource(R.drawable.rank_arrow_up);
            } else {
                expandView.setImageResource(R.drawable.rank_arrow_down);
            }
        } else {
            expandView.setVisibility(View.GONE);
        }

        return groupView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final View childView = inflater.inflate(R.layout.rank_group_item_child_layout, null);
        TextView nameView = (TextView) childView.findViewById(R.id.rank_child_name);
        nameView.setText(children.get(groupPosition).get(childPosition).title);

        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The listener receives the child's position within its group, not the group
                    // index, so callers should rely on the item passed with it.
                    itemClickListener.onItemClick(childView, childPosition, children.get(groupPosition).get(childPosition));
                }
            }
        });

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setItemClickListener(ItemClickListener<RankingList.ManBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Maps the cover file name to a bundled drawable, for example "hot.png" to rank_group_hot; any
     * other name, null included, falls back to rank_group_more.
     */
    private int getGroupIcon(String icon) {
        int drawable;
        if ("hot.png".equals(icon)) {
            drawable = R.drawable.rank_group_hot;
        } else if ("over.png".equals(icon)) {
            drawable = R.drawable.rank_group_over;
        } else if ("new.png".equals(icon)) {
            drawable = R.drawable.rank_group_new;
        } else if ("commend.png".equals(icon)) {
            drawable = R.drawable.rank_group_commend;
        } else if ("collect.png".equals(icon)) {
            drawable = R.drawable.rank_group_collect;
        } else {
            drawable = R.drawable.rank_group_more;
        }

        return drawable;
    }
}
