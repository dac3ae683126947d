/*
 * Builds the market home screen: onCreateView inflates the layout, binds views and click handlers,
 * then starts LoadData to fetch the home page JSON. When the download finishes,
 * LoadData.onPostExecute sorts the ad list by adtype and hands each group to setAdTop, setMarquee,
 * setPointbanner and setsellbanner, then fills the product and point thumbnails, the second-hand
 * list and the hot goods grid. Each banner with more than one ad gets a background thread that
 * asks a Handler every ten seconds to advance its pager, and onDestroyView interrupts those
 * threads. Most clicks open another Activity, and sign-in goes through login first when the user
 * is not logged in.
 */
package com.lanrolor.emarket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanrolor.adapter.SecondHandinfoAdpter;
import com.lanrolor.adapter.ShoplistHomeAdapter;
import com.lanrolor.customcontrol.CuListView;
import com.lanrolor.customcontrol.MarqueeText;
import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.network.GetData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the listener for the eight category buttons btn1 to btn8; see onClick.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /*本地dot个数*/
    private LinearLayout dots;
    /*本地广告*/
    private ViewPager images;
    /*搜索*/
    private ImageView homesearch;
    /**
     * Its text is sent as the search key by search().
     */
    private TextView homekey;
    /*商品小图*/
    private NetworkImageView pro1, pro2, pro3, pro4;
    private LinearLayout hot1, hot2, hot3;
    private ImageView shopcar;
    /*二手信息列表*/
    @InjectView(R.id.seconlist)
    CuListView seconlist;
    /*二手信息更多*/
    @InjectView(R.id.secondpush)
    TextView secondmore;
    /**
     * Left package-private like the two fields above, which lets HomeFragment$$ViewInjector assign
     * all three directly; they stay null until ButterKnife.inject runs in onCreateView.
     */
    @InjectView(R.id.singbut)
    ImageView singbut;

    /*积分商城banner*/
    private ViewPager pointbannerimages;
    private LinearLayout pointbannerdots;
    /*积分商品*/
    private NetworkImageView pt1, pt2, pt3, pt4;
    /*销售banner*/
    private ViewPager sellbannerimages;
    private LinearLayout sellbannerdots;
    /*滚动新闻*/
    private MarqueeText txtMarqueeText;

    /*热门商品*/
    private GridView gridView;
    /*轮播线程，视图销毁时结束*/
    private Thread adThread, sellbannerThread, pointbannerThread;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the pager is moved there
     * rather than on adThread. msg.what carries the target page index.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The true argument makes the pager scroll smoothly to the new page instead of
            // jumping.
            images.setCurrentItem(msg.what, true);
        }
    };

    /**
     * Works like handler, but serves the point-mall banner fed by pointbannerThread.
     */
    private Handler pointbannerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pointbannerimages.setCurrentItem(msg.what, true);
        }
    };

    /**
     * Works like handler, but serves the sale banner fed by sellbannerThread.
     */
    private Handler sellbannerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sellbannerimages.setCurrentItem(msg.what, true);
        }
    };

    /**
     * Called from the homesearch click.
     */
    public void search() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("key", homekey.getText().toString());
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run right after inflation: it fills singbut, seconlist and secondmore and attaches
        // their click listeners through HomeFragment$$ViewInjector.
        ButterKnife.inject(this, view);
        images = (ViewPager) view.findViewById(R.id.images);
        dots = (LinearLayout) view.findViewById(R.id.dots);

        pointbannerimages = (ViewPager) view.findViewById(R.id.pointbannerimages);
        pointbannerdots = (LinearLayout) view.findViewById(R.id.pointbannerdots);

        sellbannerimages = (ViewPager) view.findViewById(R.id.sellbannerimages);
        sellbannerdots = (LinearLayout) view.findViewById(R.id.sellbannerdots);

        // Unlike the homesearch icon, this opens SearchActivity with no key extra.
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().startActivity(new Intent(getActivity(), PointActivity.class));
            }
        });

        // All eight category buttons share this fragment's onClick, which maps the id to a type
        // number.
        view.findViewById(R.id.btn1).setOnClickListener(this);
        view.findViewById(R.id.btn2).setOnClickListener(this);
        view.findViewById(R.id.btn3).setOnClickListener(this);
        view.findViewById(R.id.btn4).setOnClickListener(this);
        view.findViewById(R.id.btn5).setOnClickListener(this);
        view.findViewById(R.id.btn6).setOnClickListener(this);
        view.findViewById(R.id.btn7).setOnClickListener(this);
        view.findViewById(R.id.btn8).setOnClickListener(this);

        pro1 = (NetworkImageView) view.findViewById(R.id.pro1);
        pro2 = (NetworkImageView) view.findViewById(R.id.pro2);
        pro3 = (NetworkImageView) view.findViewById(R.id.pro3);
        pro4 = (NetworkImageView) view.findViewById(R.id.pro4);

        pt1 = (NetworkImageView) view.findViewById(R.id.pt1);
        pt2 = (NetworkImageView) view.findViewById(R.id.pt2);
        pt3 = (NetworkImageView) view.findViewById(R.id.pt3);
        pt4 = (NetworkImageView) view.findViewById(R.id.pt4);

        hot1 = (LinearLayout) view.findViewById(R.id.hot1);
        hot2 = (LinearLayout) view.findViewById(R.id.hot2);
        hot3 = (LinearLayout) view.findViewById(R.id.hot3);
        homekey = (TextView) view.findViewById(R.id.homekey);
        homekey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is made focusable before requestFocus, so the request can take effect.
                homekey.setFocusable(true);
                homekey.requestFocus();
            }
        });
        homesearch = (ImageView) view.findViewById(R.id.homesearch);
        homesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        shopcar = (ImageView) view.findViewById(R.id.shopcar);
        shopcar.setTag(R.id.tabItem2);
        shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), InfoActivity.class));
            }
        });
        gridView = (GridView) view.findViewById(R.id.gridView);
        txtMarqueeText = (MarqueeText) view.findViewById(R.id.txtmarque);
        // This text stays until setMarquee replaces it with an adtype 1 title from the server.
        txtMarqueeText.setText("餐消头条广告");
        // Starts the download. LoadData.onPostExecute fills the rest of the screen, so every
        // widget above must already be bound.
        new LoadData().execute("http://service.shop.example/gethomepagedata.ashx");
        return view;
    }

    /**
     * Interrupting wakes each banner thread from its sleep and makes it return. A banner that
     * never started a thread leaves its field null, so it is skipped. Without this, the loops
     * would keep posting page changes for a view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adThread != null) adThread.interrupt();
        if (sellbannerThread != null) sellbannerThread.interrupt();
        if (pointbannerThread != null) pointbannerThread.interrupt();
    }

    @Override
    public void onClick(View arg0) {
        // Only btn1 to btn8 register this listener, and each maps to the matching type 1 to 8; any
        // other id would launch CommodityActivity without a type extra.
        Intent intent = new Intent(getActivity(), CommodityActivity.class);
        switch (arg0.getId()) {
            case R.id.btn1:
                intent.putExtra("type", 1);
                break;
            case R.id.btn2:
                intent.putExtra("type", 2);
                break;
            case R.id.btn3:
                intent.putExtra("type", 3);
                break;
            case R.id.btn4:
                intent.putExtra("type", 4);
                break;
            case R.id.btn5:
                intent.putExtra("type", 5);
                break;
            case R.id.btn6:
                intent.putExtra("type", 6);
                break;
            case R.id.btn7:
                intent.putExtra("type", 7);
                break;
            case R.id.btn8:
                intent.putExtra("type", 8);
                break;
        }

        startActivity(intent);
    }

    /**
     * Sizes the top ad pager, attaches an ADAdapter that also listens for page changes, and starts
     * autoplay. An empty array leaves the pager untouched.
     */
    public void setAdTop(JSONArray adArray) {

        if (adArray.length() > 0) {
            // Height is width × 15 / 32 in integer math; for example, 1080 px wide gives 16200 /
            // 32 = 506 px high.
            images.setLayoutParams(new RelativeLayout.LayoutParams(Util.getWidthPixels(), Util
                    .getWidthPixels() * 15 / 32));
            ADAdapter ada = new ADAdapter(getActivity(), adArray, dots);
            images.setAdapter(ada);
            images.setOnPageChangeListener(ada);
            // The pager starts at five times the ad count; for example, 3 ads start at item 15.
            images.setCurrentItem(adArray.length() * 5);
            // A single ad gets no autoplay thread, so adThread stays null.
            if (adArray.length() > 1) {
                adThread = new Thread(new Runnable() {
                    public void run() {
                        while (true) {
                            try {
                                // Every 10 seconds the thread asks handler to move one page past
                                // the current item. An interrupt during the sleep ends the loop;
                                // an interrupt that lands after the sleep stays flagged, so the
                                // next sleep throws at once.
                                Thread.sleep(10000);
                                handler.sendEmptyMessage(images.getCurrentItem() + 1);
                            } catch (InterruptedException e) {
                                return; // the view is gone (onDestroyView)
                            }
                        }
                    }
                });
                adThread.start();
            }
        }
    }

    /*Banner广告*/
    public void setsellbanner(JSONArray adArray) {

        // Follows the same steps as setAdTop for the sale banner, except the height is width × 15
        // / 48; for example, 1080 px gives 337 px.
        if (adArray.length() > 0) {
            sellbannerimages.setLayoutParams(new RelativeLayout.LayoutParams(Util.getWidthPixels(), Util
                    .getWidthPixels() * 15 / 48));
            ADAdapter ada = new ADAdapter(getActivity(), adArray, sellbannerdots);
            sellbannerimages.setAdapter(ada);
            sellbannerimages.setOnPageChangeListener(ada);
            sellbannerimages.setCurrentItem(adArray.length() * 5);
            if (adArray.length() > 1) {
                sellbannerThread = new Thread(new Runnable() {
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(10000);
                                sellbannerhandler.sendEmptyMessage(sellbannerimages
                                        .getCurrentItem() + 1);
                            } catch (InterruptedException e) {
                                return; // the view is gone (onDestroyView)
                            }
                        }
                    }
                });
                sellbannerThread.start();
            }
        }
    }

    /*Banner广告*/
    public void setPointbanner(JSONArray adArray) {

        // Works like setsellbanner for the point-mall banner, using its own thread and handler.
        if (adArray.length() > 0) {
            pointbannerimages.setLayoutParams(new RelativeLayout.LayoutParams(Util.getWidthPixels(), Util
                    .getWidthPixels() * 15 / 48));
            ADAdapter ada = new ADAdapter(getActivity(), adArray, pointbannerdots);
            pointbannerimages.setAdapter(ada);
            pointbannerimages.setOnPageChangeListener(ada);
            pointbannerimages.setCurrentItem(adArray.length() * 5);
            if (adArray.length() > 1) {
                pointbannerThread = new Thread(new Runnable() {
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(10000);
                                pointbannerhandler.sendEmptyMessage(pointbannerimages
                                        .getCurrentItem() + 1);
                            } catch (InterruptedException e) {
                                return; // the view is gone (onDestroyView)
                            }
                        }
                    }
                });
                pointbannerThread.start();
            }
        }
    }

    /**
     * Each adtype 1 entry overwrites the text and click listener, so the last such entry in the
     * array is the one shown. An entry that lacks adtype or title is skipped by the catch below.
     */
    public void setMarquee(JSONArray adArray) {
        if (adArray.length() > 0) {
            for (int i = 0; i < adArray.length(); i++) {
                try {
                    final JSONObject object = adArray.getJSONObject(i);
                    if (object.getInt("adtype") == 1) {
                        txtMarqueeText.setText(object.getString("title")
                                .toString());
                        txtMarqueeText
                                .setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {

                                        // view_type 为 -1 时 web_url 中的 ANDROID 字段为要打开的 Activity 类名

                                        Intent intent = new Intent(
                                                getActivity(),
                                                ADDetailActivity.class);
                                        // Any other view_type goes to ADDetailActivity with
                                        // view_type, web_url and id. A missing key or an
                                        // unparsable web_url ends in the catch, and nothing is
                                        // opened.
                                        try {

                                            if (object.getString("view_type")
                                                    .equals("-1")) {
                                                JSONObject jsonObject = new JSONObject(
                                                        object.getString("web_url"));
                                                Intent fintent = new Intent();
                                                // setClassName with the activity as context resolves
                                                // the class name inside this application's package.
                                                fintent.setClassName(
                                                        getActivity(),
                                                        jsonObject
                                                                .getString("ANDROID"));
                                                getActivity().startActivity(
                                                        fintent);
                                            } else {
                                                intent.putExtra(
                                                        "view_type",
                                                        object.getString("view_type"));
                                                intent.putExtra("web_url",
                                                        object.getString("web_url"));
                                                intent.putExtra("id",
                                                        object.getString("id"));
                                                getActivity().startActivity(
                                                        intent);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When not logged in, this opens LoginActivity with request code 4, and onActivityResult
     * continues to SingFormActivity after a successful login. When logged in, it opens
     * SingFormActivity directly.
     */
    @OnClick(R.id.singbut)
    public void singfrom() {
        if (!EmarketApplication.isLogin()) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 4);
        } else {
            Intent intent = new Intent(getActivity(), SingFormActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is the static Activity constant read through the instance. A cancelled or
        // failed login opens nothing.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                // Request code 4 matches the login started by singfrom.
                case 4:
                    Intent intent = new Intent(getActivity(), SingFormActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /*二手信息更多*/
    @OnClick(R.id.secondpush)
    public void secondmore() {
        Intent intent = new Intent(getActivity(), SecondHandInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Handles the download result. An Exception means failure and is ignored, byte[] is the
     * response body, and anything else is also ignored.
     */
    private class LoadData extends GetData {
        @Override
        protected void onPostExecute(Object result) {
            if (!(result instanceof Exception)) {
                if (result instanceof byte[]) {
                    try {
                        // The bytes are decoded with the platform default charset. Any
                        // JSONException below aborts the rest: sections filled before the failure
                        // stay, and later ones are left empty. For example, a missing pro array
                        // leaves the banners set but the thumbnails blank.
                        JSONObject object = new JSONObject(new String((byte[]) result));
                        // Only Result 1 is processed; other values leave the screen as
                        // onCreateView built it.
                        if (object.getInt("Result") == 1) {
                            JSONObject value = object.getJSONObject("Value");
                            /*首页二手list*/
                            JSONArray secondhandinfoArray = value
                                    .getJSONArray("secondhandinfo");
                            SecondHandinfoAdpter secondadapter = new SecondHandinfoAdpter(getActivity(), secondhandinfoArray);
                            seconlist.setAdapter(secondadapter);
                            seconlist.setOnItemClickListener(secondadapter);


                            JSONArray adArray = value.getJSONArray("ad");
                            JSONArray tArray = new JSONArray();
                            JSONArray mArray = new JSONArray();
                            JSONArray jarray = new JSONArray();
                            JSONArray rarray = new JSONArray();
                            // Sorts the ads into four arrays by adtype, and ads of any other type
                            // are dropped. The same JSONObject is fetched again for each put.
                            if (adArray.length() > 0) {
                                for (int i = 0; i < adArray.length(); i++) {

                                    JSONObject adObject = adArray.getJSONObject(i);

                                    // adType 0:广告位 1: 头条信息 2:积分商城banner 3:销售banner
                                    switch (adObject.getInt("adtype")) {
                                        case 0:
                                            tArray.put(adArray.getJSONObject(i));
                                            break;
                                        case 1:
                                            mArray.put(adArray.getJSONObject(i));
                                            break;
                                        case 2:
                                            jarray.put(adArray.getJSONObject(i));
                                            break;
                                        case 3:
                                            rarray.put(adArray.getJSONObject(i));
                                            break;
                                    }

                                }
                            }
                            // Each setter receives its array even when it is empty and then does
                            // nothing, so a missing ad type leaves that widget unchanged.
                            setAdTop(tArray);
                            setMarquee(mArray);
                            setPointbanner(jarray);
                            setsellbanner(rarray);
                            JSONArray proArray = value.getJSONArray("pro");
                            // The first four products fill the slots in the order pro2, pro3,
                            // pro4, pro1, so the fourth product lands in pro1. From the fifth
                            // product on, iv stays null and the entry is skipped.
                            for (int i = 0; i < proArray.length(); i++) {
                                NetworkImageView iv = null;
                                switch (i) {
                                    case 0:
                                        iv = pro2;
                                        break;
                                    case 1:
                                        iv = pro3;
                                        break;
                                    case 2:
                                        iv = pro4;
                                        break;
                                    case 3:
                                        iv = pro1;
                                        break;

                                }
                                if (iv != null) {
                                    final JSONObject proObject = proArray
                                            .getJSONObject(i);
                                    iv.loadNetworkImage(proObject.getString("icon"));
                                    // Shopid is kept as the view tag and read back in the click
                                    // handler as the id extra.
                                    iv.setTag(proObject.getString("Shopid"));
                                    iv.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    CommodityDetailActivity.class);
                                            intent.putExtra("id", arg0.getTag()
                                                    .toString());
                                            // A missing shopattr is only logged; the detail screen
                                            // still opens, just without SaleAttr.
                                            try {
                                                intent.putExtra("SaleAttr",
                                                        proObject.getString("shopattr"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                }
                            }
                            JSONArray ptArray = value.getJSONArray("point");
                            // Point items map in order to pt1 through pt4, and any items beyond
                            // four are ignored.
                            for (int i = 0; i < ptArray.length(); i++) {
                                NetworkImageView iv = null;
                                switch (i) {
                                    case 0:
                                        iv = pt1;
                                        break;
                                    case 1:
                                        iv = pt2;
                                        break;
                                    case 2:
                                        iv = pt3;
                                        break;
                                    case 3:
                                        iv = pt4;
                                        break;
                                }
                                if (iv != null) {
                                    final JSONObject ptObject = ptArray.getJSONObject(i);
                                    iv.loadNetworkImage(ptObject.getString("img"));
                                    // The click handler reads this tag back as the detail id.
                                    iv.setTag(ptObject.getString("id"));
                                    iv.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    PointDetailActivity.class);
                                            intent.putExtra("id", arg0.getTag()
                                                    .toString());
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                }
                            }
                            /*热门商品*/
                            JSONArray hotArray = value.getJSONArray("hot");
                            // The grid is hidden while its adapter is set, then shown again.
                            gridView.setVisibility(View.GONE);
                            ShoplistHomeAdapter listap = new ShoplistHomeAdapter(getActivity(),hotArray);
                            gridView.setAdapter(listap);
                            // Focus is given to the marquee and taken from the grid, so the grid
                            // can no longer take focus.
                            txtMarqueeText.setFocusable(true);
                            gridView.setFocusable(false);
                            gridView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A JSON error in the body is only logged; widgets filled before it remain
                        // as they are.
                        Log.e("err", "json format err.");
                    }
                }
            }
        }

    }
    ;
}
