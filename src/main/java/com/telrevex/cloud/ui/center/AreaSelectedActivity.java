/*
 * Lets the user pick a province, then a city, then a district from a list built from the raw
 * "area" text resource, and returns the chosen path. The text is read on an IO thread and parsed
 * on the main thread into province entries, and the adapter shows them sorted by pinyin. Each tap
 * reads the tapped name's child text from the current level's entry array and shows the next
 * level, or returns the result when there is no child text. The fields level, selected and the
 * per-level arrays are shared between the click handler and the toolbar back handling, which steps
 * one level up.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.util.StorageDirs;
import app.util.PinyinHelper;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

/**
 * 地区选择器
 */

public class AreaSelectedActivity extends BaseActivity 
{

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private BaseRecyclerAdapter<String> adapter;
    /**
     * Province names as shown, kept so the toolbar back action can restore them from the city
     * level.
     */
    private List<String> provinces;
    /**
     * City names of the last chosen province, restored when backing up from the district level.
     */
    private List<String> cities;
	/**
	 * Raw province entries such as "Name$children"; findChild searches these for the tapped
	 * province.
	 */
	private String[] provinceArray;
	/**
	 * Raw city entries such as "City,D1,D2", split from the chosen province's child text on '|'.
	 */
	private String[] cityArray;
	private String[] districtArray;
	private List<String> districts;
    /**
     * Which list is on screen: 1 provinces, 2 cities, 3 districts; the click and back handlers
     * switch on it.
     */
    private int level = PROVINCE_LEVEL;
    /**
     * Chosen names per level, joined with '/' into the returned value.
     */
    private String[] selected = new String[3];

    private static final int PROVINCE_LEVEL = 1;
    private static final int CITY_LEVEL = PROVINCE_LEVEL + 1;
    private static final int DISTRICT_LEVEL = PROVINCE_LEVEL + 2;



	/**
	 * Collections.sort is stable, so names whose first pinyin letter ties keep their order from
	 * the resource.
	 */
	private Comparator<String> pinyinComparator = (f, s) -> {
		return comparePinyin(f, s);
	};

	/**
	 * Orders names by the pinyin of their first character only, and cuts both sides to their
	 * first letter before comparing. Both names must be non-empty, or substring throws.
	 */
	private static int comparePinyin(String f, String s) {
		PinyinHelper inst = PinyinHelper.getInstance();
		f = inst.toPinyin(f.substring(0, 1));
		s = inst.toPinyin(s.substring(0, 1));
		return f.substring(0, 1).compareTo(s.substring(0, 1));
	}

	@Override
	protected int getLayoutId() 
	{
		return R.layout.area_selected_activity;
	}

    @Override
	protected void initViews(Bundle savedInstanceState) 
	{
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Must run before loadAreaData, because it creates the adapter that
        // parseAreaData later fills.
        this.setupAdapter();
        this.loadAreaData();
	}
    
    private void loadAreaData()
    {
        // Reads the resource on Schedulers.io and delivers the text to parseAreaData on the main
        // thread, where the adapter may be touched.
        Observable.create((ObservableOnSubscribe<Object>) e -> this.emitAreaText(e))
	    	.subscribeOn(Schedulers.io())
	    	.observeOn(AndroidSchedulers.mainThread())
	    	.subscribe((Consumer<Object>) o -> this.parseAreaData(o));
    }
    
    private void emitAreaText(ObservableEmitter e) throws Exception
    {
        String data = this.readAreaRaw();
		e.onNext(data);
		e.onComplete();
    }
    
    private void parseAreaData(Object o) throws Exception
    {
    	String areaString = (String) o;
    	//1.取所有省
		provinceArray = this.splitText(areaString, "#");

		// Province names are the part of each entry before '$', e.g. "Hebei$..." gives "Hebei".
		provinces = this.firstParts(provinceArray, "$");
		Collections.sort(provinces, pinyinComparator);
		adapter.setData(provinces); 
    }
    
    
    private void setupAdapter() 
	{
		// Toolbar clicks are routed to onToolBarClick, which handles the home button as a step
		// back.
		this.getToolBar().setOnClickListener((v) -> this.onToolBarClick(v));
		recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<String>() {
			
			@Override
			public View onCreateItemView(ViewGroup parent,int viewType) 
			{
				return getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
			}
			
			@Override
			public void onBindItem(RecyclerViewHolder holder, String item, int position) 
			{
				holder.getTextView(R.id.tv_content).setText(item);
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				super.onItemClick(parent, view, position, id);
				switch (level) 
				{
					case PROVINCE_LEVEL:
					{
						selected[0] = getItem(position);
						level = CITY_LEVEL;
						// The child text is everything after the province name and its '$', e.g.
						// "A$B,C|D" for province "A" gives "B,C|D".
						String v = findChild(provinceArray, selected[0]);
						if(TextUtils.isEmpty(v))
						{
                            // A province without cities is returned alone, with no '/'.
                            String value = String.format("%s", selected[0]);
                            AreaSelectedActivity.this.returnResult(value);
						}
						else
						{
							// Cities are separated by '|'; each city entry starts with its name
							// followed by its districts, all comma-separated.
							cityArray = splitText(v, "|");
							cities = firstParts(cityArray, ",");
							Collections.sort(cities,pinyinComparator);
							adapter.setData(cities);
						}
						break;
					}
					case CITY_LEVEL:
					{
						selected[1] = getItem(position);
						level = DISTRICT_LEVEL;
						// For city entry "B,C,D" and name "B" this yields "C,D", the districts.
						String v = findChild(cityArray, getItem(position));
						if(TextUtils.isEmpty(v))
						{
                            // A city without districts is returned as "province/city".
                            String value = String.format("%s/%s", selected[0], selected[1]);
                            AreaSelectedActivity.this.returnResult(value);
						}
						else 
						{
							districtArray = splitText(v,",");
							// Arrays.asList is backed by districtArray, so the sort below reorders
							// that array as well.
							districts = Arrays.asList(districtArray);
							Collections.sort(districts,pinyinComparator);
							adapter.setData(districts); 
						}
						break;
					}
					case DISTRICT_LEVEL:
					{
						selected[2] = getItem(position);
						// Full three-level result, e.g. "Hebei/Shijiazhuang/Chang'an".
						String value = String.format("%s/%s/%s", selected[0], selected[1], selected[2]);
                        AreaSelectedActivity.this.returnResult(value);
						break;
					}
				}
			}
		});
	}

    private void onToolBarClick(View v)
	{
		if(v.getId() == android.R.id.home)
		{
			// At the province level the back button leaves the activity with no result set here;
			// deeper levels redisplay the stored parent list and step the level down.
			switch (level)
			{
				case PROVINCE_LEVEL:
					onBackPressed();
					break;
				case CITY_LEVEL:
					adapter.setData(provinces);
					level = PROVINCE_LEVEL;
					break;
				case DISTRICT_LEVEL:
					adapter.setData(cities);
					level = CITY_LEVEL;
					break;
			}
		}
	}
    
    private void returnResult(String value)
	{
		// The caller reads the chosen path from the "area" extra.
		Intent data = new Intent();
		data.putExtra("area", value);
		this.setResult(Activity.RESULT_OK, data);
		this.onBackPressed();
	}

	/**
	 * 分割文本
	 */
	private String[] splitText(String orignal, String regex)
	{
		String[] result = null;
		if(orignal != null)
			result = orignal.split("["+regex+"]");
		return result;
	}

	/**
	 * 取每一项的首段名称
	 */
	private List<String> firstParts(String[] arrays, String regex)
	{
		List<String> list = new ArrayList<>();
		for (String text : arrays)
		{
			// An entry with no separator splits into itself, so the whole entry becomes the name.
			list.add(this.splitText(text, regex)[0]);
		}
		return list;
	}

	/**
	 * 查找名称对应的下级数据
	 */
	private String findChild(String[] source, String regex)
	{
		// Takes the first entry whose name, before '$' or ',', equals the given name and returns what follows the name plus one
		// separator. For "B,C,D" and "B" that is "C,D". No match, a bare name or a null source
		// gives "".
		if(source == null)
			return "";
		String child = "";
		for (String text : source) 
		{
			if(text.startsWith(regex) && (text.length() == regex.length() || "$,".indexOf(text.charAt(regex.length())) >= 0))
			{
				if(text.length() > regex.length())
					child = text.substring(regex.length()+1);
				break;
			}
		}
		return child;
	}

	/**
	 * 读取地区信息
	 */
	private String readAreaRaw() 
	{
		InputStream is = this.getResources().openRawResource(R.raw.area);
		Scanner sc = new Scanner(is, Charset.forName("UTF-8").name());
		StringBuilder sb = new StringBuilder();
		while (sc.hasNext()) 
		{
			// Scanner.next returns whitespace-separated tokens, so all spaces and line breaks in
			// the resource are dropped when they are joined.
			sb.append(sc.next());
		}
		sc.close();
		StorageDirs.closeQuietly(is);
		return sb.toString();
	}
}
