package com.obsalix.commonlib.utils;

import java.util.Collection;

/**
 * 类 描 述：主要判断集合是否为空
 */
public class CollectionUtils
{
    /**
     * collection判断
     *
     * @param mCollection collection
     * @return true 为空，否则不为空
     */
    public static boolean isCollectionEmpty(Collection mCollection)
    {
        // A null collection counts as empty, so callers need no separate null check.
        if (mCollection == null || mCollection.isEmpty())
        {
            return true;
        }
        return false;
    }
}
