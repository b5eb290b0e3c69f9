/*
 * A TextView that paints its own text one character at a time with a private Paint, after
 * shortening a comma-separated address list. init reads the text color and size from the raw XML
 * attributes in the android namespace. onDraw takes the current text, shortens it with strTextview
 * for one-line or two-line mode, then wraps and draws the characters. It stops before a third line
 * and sets the view height from the number of lines drawn. setText(String, AddressTextShowType)
 * picks the mode; TwoLine is the default.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressTextView extends TextView {
	private final String namespace = "http://schemas.android.com/apk/res/android";
	/**
	 * The raw XML strings for color and size, kept so init can tell a literal color from a
	 * resource reference.
	 */
	private String strtextColor, strTextSize;// 定义文字颜色
	private String text;// 获取的一段文字

	private int textColor;// 文字颜色
	private float textSize; // 文字大小
	/**
	 * Paint used for all drawing in onDraw. strTextview measures with getPaint() instead.
	 */
	private Paint paint1 = new Paint(); // 画笔
	private float paddingLeft, paddingRight, marginLeft, marginRight, marginTop;
	private int textHight;
	//长度，默认两行
	private AddressTextShowType mShowType = AddressTextShowType.TwoLine;
	
	public enum AddressTextShowType{
		OneLine, TwoLine
	}
	
	public AddressTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public AddressTextView(Context context) {
		super(context);
	}

	public AddressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// 获取文字的信息
		text = attrs.getAttributeValue(namespace, "text");
		// 获取文字的颜色
		strtextColor = attrs.getAttributeValue(namespace, "textColor");

		// A literal such as "#ff0000" is parsed directly. A reference appears as "@" followed by a
		// decimal resource id and is handled by parseColor. Without either, the hint color is
		// used.
		if (strtextColor != null && strtextColor.startsWith("#")) {
			textColor = Color.parseColor(strtextColor);
		} else if (strtextColor != null && strtextColor.startsWith("@")) {
			textColor = parseColor(strtextColor);
		} else {
			textColor = this.getResources().getColor (R.color.text_hint_color);
		}

		strTextSize = attrs.getAttributeValue(namespace, "textSize");

		if (strTextSize != null && !strTextSize.equals("")) {
			// Takes the first run of digits from the raw size string, e.g. "14.5sp" gives "14".
			// That value in px becomes the fallback for getAttributeIntValue.
			String str = getNumbers(strTextSize);
			textSize = attrs.getAttributeIntValue(namespace, "textSize", UICommon.sp2px(getContext(),Float.parseFloat(str)));
		} else {
			textSize = attrs.getAttributeIntValue(namespace, "textSize", UICommon.sp2px(getContext(),13));
		}

		paint1.setTextSize(textSize);// 画笔加载
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);
	}

	protected void onDraw(Canvas canvas) {
		// 获取 setText 的文字
		text = getText().toString();
		// Both modes first shorten the address list; the mode also decides the baseline and height
		// below.
		if(mShowType == AddressTextShowType.OneLine){
			text = strTextview(text, 1);
		}else{
			text = strTextview(text, 2);
		}
		
		int lineCount = 0;

		if (text != null && !text.equals("")) {
			char[] textcharArr = text.toCharArray();// 把文字转化为字符数组
			
			float drawedWidth = 0;// 已经draw 过的长度
			for (int i = 0; i < textcharArr.length; i++) {
				// Measures each character on its own so a line break can go between any two
				// characters.
				float c = paint1.measureText(textcharArr, i, 1); // 获取字符所占的宽度
				
				// A '\n' starts a new line and is never drawn.
				if (textcharArr[i] == '\n') { // 文本串使用\n来换行，现在根据\n来换行
					lineCount++;
					drawedWidth = 0;//文本换行，重新计数
					continue;
				}

				// Wraps when the character no longer fits in the space left in the view's width.
				if (getWidth() - drawedWidth < c) {
					lineCount++;//文本换行，重新计数
					drawedWidth = 0;
				}

				// lineCount 2 means a third line, so drawing stops after two lines.
				if (lineCount > 1) {
					break;
				}

				if(mShowType == AddressTextShowType.OneLine){
					// Centers a single baseline vertically: (measured height + text size) / 2,
					// then 5 px higher.
					canvas.drawText(textcharArr, i, 1, drawedWidth, (getMeasuredHeight() + getTextSize()) / 2 - 5, paint1);
					drawedWidth = drawedWidth + c;
				}else{
					if(lineCount == 1)
					{
						canvas.drawText(textcharArr, i, 1, drawedWidth, (lineCount + 1) * textSize + 6, paint1);
					}else
					{
						canvas.drawText(textcharArr, i, 1, drawedWidth, (lineCount + 1) * textSize, paint1);
					}
					drawedWidth = drawedWidth + c;
				}
				
			}
			
			if(mShowType == AddressTextShowType.OneLine){
				// The height follows the lines drawn. For example, two lines at size 39 in TwoLine
				// mode give 2 * 39 + 16 = 94 px.
				this.setHeight((lineCount + 1) * (int)textSize + 5);
			}else{
				this.setHeight((lineCount + 1) * (int)textSize + 16);
			}
		}
	}	
	
	/**
	 * Sets the mode used by the next onDraw. The inherited setText keeps the current mode.
	 */
	public void setText(String text, AddressTextShowType showType){
		super.setText(text);
		mShowType = showType;
	}
	
	/**
	 * Joins the comma-separated addresses with ", " for mark 1 or "> " for mark 2 so they fit the
	 * measured width. If the list overflows, a suffix holding the total count is appended. Text
	 * without a comma is returned unchanged. A width of 0, a mark other than 1 or 2, or any
	 * exception gives "".
	 */
	public String strTextview(String toAddrs,int mark) {
		String tvText = "";
		String strAddress = "";
		
		try{
			if (toAddrs.equals("")) {
				return "";
			}
			String[] stradd = null;
			//判断是否有","，有的话分割，没有则原样返回
			if(toAddrs.indexOf(",") != -1) {
				String[] strarray = toAddrs.split(",");
				stradd = new String[strarray.length];
				for(int j = 0; j < strarray.length; j++) {
					stradd[j] = strarray[j];
				}
			} else {
				strAddress = toAddrs;
			}
			
			Paint p = getPaint();
			// Before the first layout this is 0, and a comma-separated list then comes back as "".
			float ln = getMeasuredWidth();
			float enterw = p.measureText("\n");
			p.measureText(" ");
			
			String moreNumber = "";
			//mark=1，单行显示，以", "分隔；mark=2，两行显示，以"> "分隔
			if(mark == 1) {
				if(stradd != null && stradd.length != 0 && ln != 0) {
					for (int i = 0; i < stradd.length; i++) {
						if (ln != 0)  {
							if(i < stradd.length - 1)
								tvText = tvText + stradd[i] + ", ";
							else
								tvText = tvText + stradd[i];
						}
						// 超出宽度时，逐个去掉末尾的地址，直到能放下"...等N人"
						if(ln - enterw < p.measureText(tvText)) {
							// Built once the text overflows. It holds stradd.length, the total
							// number of addresses, not the number left out.
							moreNumber = "...\u7b49" + stradd.length + "\u4eba";
							
							// Removes the address just added, then removes up to three earlier
							// ones, stopping as soon as the text plus suffix fits. For example,
							// with "a,b,c" and room for "a, b" plus the suffix, step i = 2 removes
							// "c" and leaves "a, b,", and the loop ends.
							if(i < stradd.length - 1)
								tvText = tvText.replaceAll(stradd[i] + ",", "").trim();
							else
								tvText = tvText.replaceAll(stradd[i], "").trim();
								
							if(ln - enterw >= p.measureText(tvText + moreNumber) || i < 1) {
								break;
							} else {
								if(tvText.indexOf(", " + stradd[i-1]) != -1) {
									tvText = tvText.replaceAll(", " + stradd[i-1], "");
								} else {
									tvText = tvText.replaceAll(", " + stradd[i-1] + ",", "");
								}
								
								if(ln - enterw >= p.measureText(tvText + moreNumber) || i < 2) {
									break;
								} else {
									if(tvText.indexOf(", " + stradd[i-2]) != -1) {
										tvText = tvText.replaceAll(", " + stradd[i-2], "");
									} else {
										tvText = tvText.replaceAll(", " + stradd[i-2] + ",", "");
									}
									
									if(ln - enterw >= p.measureText(tvText + moreNumber) || i < 3) {
										break;
									} else {
										if(tvText.indexOf(", " + stradd[i-3]) != -1) {
											tvText = tvText.replaceAll(", " + stradd[i-3], "");
										} else {
											tvText = tvText.replaceAll(", " + stradd[i-3] + ",", "");
										}
										
										if(ln - enterw >= p.measureText(tvText + moreNumber)) {
											break;
										}
									}
								}
							}
						}

					}
					
					// Removes a trailing comma left by the removals, so "a, b," becomes "a, b"
					// before the suffix is added.
					if(!tvText.equals("")) {
						if(tvText.trim().substring(tvText.length() - 1).equals(","))
							tvText = tvText.substring(0, tvText.length() - 1);
					}
					return tvText + moreNumber;
				}
			} else if(mark == 2) {
				if(stradd != null && stradd.length != 0 && ln != 0) {
					for (int i = 0; i < stradd.length; i++) {
						if (ln != 0)  {
							if(i < stradd.length - 1)
								tvText = tvText + stradd[i] + "> ";
							else
								tvText = tvText + stradd[i] + ">";
							
						}
						
						if(ln - enterw < p.measureText(tvText)) {
							moreNumber = "...\u7b49" + stradd.length + "\u4eba";
							
							// Same removal steps as for mark 1, but each address ends in ">"
							// instead of ",".
							if(i < stradd.length - 1)
								tvText = tvText.replaceAll(stradd[i] + ">", "").trim();
							else
								tvText = tvText.replaceAll(stradd[i], "").trim();
							
							if(ln - enterw >= p.measureText(tvText + moreNumber) || i < 1) {
								break;
							} else {
								if(tvText.indexOf("> " + stradd[i-1]) != -1) {
									tvText = tvText.replaceAll("> " + stradd[i-1], "");
								} else {
									tvText = tvText.replaceAll("> " + stradd[i-1] + ",", "");
								}
								
								if(ln - enterw >= p.measureText(tvText + moreNumber) || i < 2) {
									break;
								} else {
									if(tvText.indexOf("> " + stradd[i-2]) != -1) {
										tvText = tvText.replaceAll("> " + stradd[i-2], "");
									} else {
										tvText = tvText.replaceAll("> " + stradd[i-2] + ">", "");
									}
									
									if(ln - enterw >= p.measureText(tvText + moreNumber) || i < 3) {
										break;
									} else {
										if(tvText.indexOf("> " + stradd[i-3]) != -1) {
											tvText = tvText.replaceAll("> " + stradd[i-3], "");
										} else {
											tvText = tvText.replaceAll("> " + stradd[i-3] + ">", "");
										}
										
										if(ln - enterw >= p.measureText(tvText + moreNumber)) {
											break;
										}
									}
								}
							}
						}

					}
					// Removes the trailing ">" left after the last address.
					if(!tvText.equals("")) {
						if(tvText.trim().substring(tvText.length() - 1).equals(">"))
							tvText = tvText.substring(0, tvText.length() - 1);
					}
					return tvText + moreNumber;
				}
			} else {
				strAddress = "";
			}
		} catch(Exception e) {
			strAddress = "";
		}
		return strAddress;
	}

	public int parseColor(String colorString) {
		int resColor = 0;
		try{
			// Parses the id after "@" as a decimal number. Any failure, including a missing
			// resource, falls back to the hint color.
			final int id = Integer.valueOf(colorString.substring(1));
			resColor = getResources().getColor(id); 
		}catch(Exception e) {
			resColor = this.getResources().getColor (R.color.text_hint_color);
		}
		return resColor;
	}
	
	public  String  getNumbers(String content)
    {
         // Returns the first run of digits, e.g. "13sp" gives "13", or "" if there are none.
         Pattern pattern = Pattern.compile("\\d+");
         Matcher matcher = pattern.matcher(content);
         if (matcher.find()) {
             return matcher.group(0);
         }
         
         return "";
    }
}
