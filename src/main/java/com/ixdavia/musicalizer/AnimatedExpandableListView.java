package com.ixdavia.musicalizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView que despliega y pliega sus grupos con una animacion.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	private static final int ANIMATION_DURATION = 300;
	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(AnimatedExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	public void expandGroupWithAnimation(int groupPos) {
		adapter.animatedGroup = groupPos;
		expandGroup(groupPos);
	}

	public void collapseGroupWithAnimation(final int groupPos) {
		// se pliega al terminar la animacion de los hijos
		int iFirst = getFlatListPosition(getPackedPositionForGroup(groupPos)) - getFirstVisiblePosition();
		View child = getChildAt(iFirst + 1);
		if (child == null) {
			collapseGroup(groupPos);
			return;
		}
		Animation anim = adapter.newAnimation(false);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				collapseGroup(groupPos);
			}
		});
		child.startAnimation(anim);
	}

	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		int animatedGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		Animation newAnimation(boolean bExpand) {
			Animation anim = new ScaleAnimation(1f, 1f, bExpand ? 0f : 1f, bExpand ? 1f : 0f);
			anim.setDuration(ANIMATION_DURATION);
			return anim;
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (groupPosition == animatedGroup) {
				// every child of the group animates; the last one ends the expansion
				if (isLastChild) {
					animatedGroup = -1;
				}
				view.startAnimation(newAnimation(true));
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
