/*
 * Fills the top and bottom banner carousels of a given view from a list of BannerADBean records.
 * setBannerAd splits the records by position, 0 for top and 1 for bottom. Each side gets a list of
 * image sources and a parallel list of click targets, and then each banner is configured. A banner
 * with no records is hidden with GONE. A visible banner pages every mRefeshTime milliseconds and
 * opens DetailsActivity with the clicked item's target as intent data.
 */
package org.jz.virtual.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.R;
import org.jz.virtual.activity.DetailsActivity;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.utils.BannerImageLoader;

public class BannerViewManager {

    private boolean isShowTop = false;
    private boolean isShowBottom = false;

    private Banner mTopBannerView;

    private Banner mBottomBannerView;

    private  Activity  mActivity ;

    /**
     * Delay between pages in milliseconds, so 4000 shows each image for 4 seconds.
     */
    private int mRefeshTime = 4000;

    /**
     * Index i in topList and index i in topUrlList come from the same record, so a click at
     * position i opens topUrlList.get(i). The bottom lists pair up the same way.
     */
    private ArrayList<String> topList = new ArrayList<>();
    private ArrayList<String> bottomList = new ArrayList<>();
    private ArrayList<String> topUrlList = new ArrayList<>();
    private ArrayList<String> bottomUrlList = new ArrayList<>();

    private View  mView ;

    /**
     * Both banner views are looked up once here, so view must contain topAdView and BottomAdView.
     */
    public BannerViewManager(View view, Activity activity){

        mView = view ;
        mActivity = activity ;
        mTopBannerView = (Banner) mView.findViewById(R.id.topAdView);
        mBottomBannerView = (Banner) mView.findViewById(R.id.BottomAdView);


    }

    private void initBottomAdView(final ArrayList<String> list,final ArrayList<String> urls) {
        if (isShowBottom){
            // Images from list are loaded by BannerImageLoader. Style 0 is set before start and
            // again afterwards through updateBannerStyle.
            mBottomBannerView.setVisibility(View.VISIBLE);
            //设置图片加载器
            mBottomBannerView.setImages(list).setDelayTime(mRefeshTime).setBannerStyle(0).setImageLoader(new BannerImageLoader())
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // Any failure is swallowed and the click does nothing, for example a
                            // position with no matching URL or a URI that no activity handles.
                            try{
                                Intent intent = new Intent(mActivity, DetailsActivity.class);
                                intent.setData(Uri.parse(urls.get(position)));
                                mActivity.startActivity(intent);

                            }catch (Exception ignored){

                            }



                        }
                    })
                    .start();
            mBottomBannerView.updateBannerStyle(0);
        }else {
            mBottomBannerView.setVisibility(View.GONE);
        }


    }

    private void initTopAdView( final ArrayList<String> list,final ArrayList<String> urls) {
        if (isShowTop){
            mTopBannerView.setVisibility(View.VISIBLE);
            //设置图片加载器
            mTopBannerView.setImages(list).setDelayTime(mRefeshTime).setBannerStyle(0).setImageLoader(new BannerImageLoader())
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            try{
                                Intent intent = new Intent(mActivity, DetailsActivity.class);
                                intent.setData(Uri.parse(urls.get(position)));
                                mActivity.startActivity(intent);

                            }catch (Exception ignored){

                            }
                         }
                    })
                    .start();
            mTopBannerView.updateBannerStyle(0);
        }else {
            mTopBannerView.setVisibility(View.GONE);
        }


    }

    /**
     * A null or empty list changes nothing, so the banners keep their previous content. Records
     * with a position other than 0 or 1 are skipped.
     */
    public void setBannerAd(List<BannerADBean> list){


        if (list != null && list.size() != 0) {
            topList.clear();
            bottomList.clear();
            topUrlList.clear();
            bottomUrlList.clear();

            for (int i = 0; i < list.size(); i++) {
                BannerADBean bannerADBean = list.get(i);
                if (bannerADBean.getPosition() == 0) {
                    // The subtitle becomes the image source passed to setImages, and the image URL
                    // becomes the click target.
                    topList.add(bannerADBean.getSubtitle());
                    topUrlList.add(bannerADBean.getImageUrl());
                } else if (bannerADBean.getPosition() == 1) {
                    bottomList.add(bannerADBean.getSubtitle());
                    bottomUrlList.add(bannerADBean.getImageUrl());
                    isShowBottom = true;
                }
            }
            // Visibility follows the final list sizes. For example, two position-0 records and
            // none at position 1 show the top banner and hide the bottom one.
            if (topList.size() == 0) {
                isShowTop = false;
            } else {
                isShowTop = true;
            }
            if (bottomList.size() == 0) {
                isShowBottom = false;
            } else {
                isShowBottom = true;
            }
            initTopAdView(topList,topUrlList);
            initBottomAdView(bottomList,bottomUrlList);

        }




    }


}
