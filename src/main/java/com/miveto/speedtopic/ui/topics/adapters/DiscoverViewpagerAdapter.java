/*
 * Supplies the pages of an endless image carousel. The constructor builds one page view per
 * DiscoverViewpagerInfo up front, loads its image with Glide and attaches a click handler that
 * opens a web page, topic feeds, feed detail or a topic list depending on pageID. With three or
 * more pages getCount reports an unbounded count, and instantiateItem maps any position back to
 * one of the prebuilt views by modulo, first detaching the view from its old parent. Pages are
 * never destroyed and no state is saved, so the views live as long as the adapter.
 */
package com.miveto.speedtopic.ui.topics.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.helpers.serviceapis.TopicsAPI;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.activitys.CommonWebActivity;
import com.miveto.speedtopic.ui.topics.FeedDetailActivity;
import com.miveto.speedtopic.ui.topics.TopicFeedsActivity;
import com.miveto.speedtopic.ui.topics.TopicListActivity;
import com.miveto.speedtopic.ui.topics.models.DiscoverViewpagerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiscoverViewpagerAdapter extends PagerAdapter {

    private static final int KV_IMAGE_HEIGHT = 200;

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Prebuilt page views, one per item and in item order; position modulo this size picks the
     * view.
     */
    private List<View> imageViews = new ArrayList<>();
    private List<DiscoverViewpagerInfo> items;

    public DiscoverViewpagerAdapter(Context ctx, List<DiscoverViewpagerInfo> datas) {
        this.mCtx = ctx;
        this.items = datas;
        this.mInflater = LayoutInflater.from(mCtx);
        picToViews();
    }

    /**
     * Runs once from the constructor, so later changes to the items list neither add nor remove
     * pages.
     */
    private void picToViews() {
        // Leaves imageViews empty, and then getCount is 0.
        if (mCtx == null || items == null) {
            return;
        }

        for (Iterator<DiscoverViewpagerInfo> iterator = items.iterator(); iterator.hasNext();) {
            // Each item gets its own inflated view, because that same view is reused for every
            // position that maps to its index.
            View view = mInflater.inflate(R.layout.layout_discover_viewpager, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.img_viewpager);
            final DiscoverViewpagerInfo viewpagerInfo = iterator.next();

            Glide.with(mCtx).load(DkURLHelper.imageURL(viewpagerInfo.img)).dontAnimate().dontTransform().into(imageView);

            // set action
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A pageID other than the four handled ones makes the tap do nothing, and each
                    // case also does nothing when its data yields an empty URL or a null result.
                    switch (viewpagerInfo.pageID) {

                        // open web page
                        case 100:
                            String httpUrl = viewpagerInfo.data.optString("url");
                            if (!TextUtils.isEmpty(httpUrl)) {
                                mCtx.startActivity(CommonWebActivity.createIntent(mCtx, httpUrl));
                            }
                            break;

                        // open topic feeds
                        case 142:
                            Topic topic = Topic.parse(viewpagerInfo.data);
                            if (topic != null) {
                                mCtx.startActivity(TopicFeedsActivity.createIntent(mCtx, topic));
                            }
                            break;

                        // open feed detail
                        case 140:
                            Feed feed = Feed.parse(viewpagerInfo.data);
                            if (feed != null) {
                                mCtx.startActivity(FeedDetailActivity.createIntent(mCtx, feed));
                            }
                            break;

                        // open topics list
                        case 143:
                            String typeString = viewpagerInfo.data.optString("topics_type");
                            TopicsAPI.TopicsType type = TopicsAPI.TopicsType.parse(typeString);

                            if (type != null) {
                                mCtx.startActivity(TopicListActivity.createIntent(mCtx, type));
                            }
                            break;
                    }
                }
            });

            imageViews.add(view);

        }
    }

    @Override
    public int getCount() {
        // Treats the list as unbounded so swiping never reaches an end. Real positions are mapped
        // with modulo in instantiateItem. The pager keeps three pages alive at once, so with fewer
        // views than that each page has its own position and the list ends.
        return imageViews.size() < 3 ? imageViews.size() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the position to a view index: with 4 views, position 1002 gives 1002 % 4 = 2, the
        // third view; a negative remainder is shifted up by the size, so -1 becomes 3.
        position = position % imageViews.size();
        if (position<0){
            position = position + imageViews.size();
        }
        View view = imageViews.get(position);
        // A view may still be attached from an earlier position that mapped to the same index,
        // because destroyItem never removes it, and a view can have only one parent, so it is
        // detached first; the cast assumes that parent is a ViewPager.
        ViewParent vp =view.getParent();
        if (vp!=null){
            ViewPager parent = (ViewPager)vp;
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    /**
     * Leaves the view in the container; instantiateItem detaches and re-adds it when its index
     * comes up again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
