// Stands in for RichText's CacheType (com.zzhoujay.richtext).
package com.zzhoujay.richtext;

public enum CacheType {
    none
}
