/*
 * Pairs a key with a UserPrefElement so the elements can be sorted by their position on the page.
 */
package com.elderix.ooadide.preferences;

public class UserDefinedSortedField implements Comparable
{
    UserPrefElement userElemnt;
    String key;
    
    public UserDefinedSortedField(String initKey,
            UserPrefElement initUserElemnt)
    {
        key = initKey;
        userElemnt = initUserElemnt;
    }

    public int compareTo(Object o)
    {
        if(o instanceof UserDefinedSortedField)
        {
            UserDefinedSortedField comp = (UserDefinedSortedField)o;
            int otherPos = comp.userElemnt.getPosOnPage();
            int thisPos = this.userElemnt.getPosOnPage();
            // Subtracting the positions orders them ascending. Positions 2 and 5 give -3, so
            // position 2 sorts first. Any other object type compares as equal.
            return thisPos - otherPos;
        }
        return 0;
    }
}
