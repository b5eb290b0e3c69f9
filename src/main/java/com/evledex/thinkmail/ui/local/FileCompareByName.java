/*
 * Orders file items: an item with a missing or empty name goes last, type 1 items go before type 0
 * items, and the rest sort ascending by lower-cased name. A Chinese collator is used only when
 * both names start with a CJK character.
 */
package com.evledex.thinkmail.ui.local;

import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileCompareByName implements Comparator<NetDiskFileItem> {
    public FileCompareByName() {
        Collator.getInstance(Locale.CHINA);
    }
    
    @Override
    public int compare(NetDiskFileItem rhs ,NetDiskFileItem lhs) {
        if (lhs == null || lhs.getName() == null || lhs.getName().length() == 0) {
            return -1;
        } else if (rhs == null || rhs.getName() == null || rhs.getName().length() == 0) {
            return 1;
        } else if (lhs.getType() == 1 && rhs.getType() == 0) {
            return 1;
        } else if (lhs.getType() == 0 && rhs.getType() == 1) {
            return -1;
        } else {
            String lFileName = lhs.getName().toLowerCase();
            String rFileName = rhs.getName().toLowerCase();
            Comparator comp = Collator.getInstance(Locale.US);
            //比较第一个字符，如果是中文，则用中文的比较
            String lAlphabet = lFileName.substring(0, 1);
            String rAlphabet = rFileName.substring(0, 1);
            if (lAlphabet.matches("[\\u4e00-\\u9fa5]+") && rAlphabet.matches("[\\u4e00-\\u9fa5]+")) {
                comp = Collator.getInstance(Locale.CHINA);
            }
             
            // Example: first "Apple", second "banana". The collator ranks "banana" after "apple",
            // so the result is -1 and Apple sorts first.
            if (comp.compare(lFileName, rFileName) < 0)  {  
                return 1;  
            } else {  
                return (comp.compare(lFileName, rFileName) > 0) ?  -1 : 0;  
            }
        }
    }
}
