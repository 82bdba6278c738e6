/*
 * ExpandableListView that ignores the height its parent offers and measures against a very large
 * AT_MOST limit of Integer.MAX_VALUE >> 2. Every row is then laid out at full height and the list
 * does not scroll on its own, which suits placing it inside a scrolling parent.
 */
package cn.talnono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView{   
	  
    public MyExpandableListView(Context context, AttributeSet attrs){  
        super(context, attrs);  
    }  
      
    public MyExpandableListView(Context context){  
    	 super(context);  
    }  
  
    public MyExpandableListView(Context context, AttributeSet attrs, int defStyle){  
        super(context, attrs, defStyle);  
    }  
      
    /** 设置不滚动*/     
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)      
    {       
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,    
                MeasureSpec.AT_MOST);      
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);    
    }      
          
      
	
}
