/*
 * Checks PhotoConvertUtils: converting one path, an array or a list into CompressorBeans, and
 * collecting network URLs into a list or a joined string.
 */
package com.raltedor.compress.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltedor.compress.core.bean.CompressorBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoConvertUtilsTest {

    @Test
    public void images2PhotosMakesABeanAPath() {
        assertEquals("/a.jpg", PhotoConvertUtils.images2Photos("/a.jpg").get(0).getOriginalPath());
        // Beans made from the same path compare equal, so the second array element is expected to
        // map to the bean for "/b.jpg".
        assertEquals(CompressorBean.create("/b.jpg"), PhotoConvertUtils.images2Photos(new String[]{"/a.jpg", "/b.jpg"}).get(1));
        assertEquals(2, PhotoConvertUtils.images2Photos(new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg"))).size());
        // An empty path, a null array and a null list each give an empty list rather than a bean
        // or an exception.
        assertTrue(PhotoConvertUtils.images2Photos("").isEmpty());
        assertTrue(PhotoConvertUtils.images2Photos((String[]) null).isEmpty());
        assertTrue(PhotoConvertUtils.images2Photos((ArrayList<String>) null).isEmpty());
    }

    @Test
    public void paramsKeepOnlyNetworkUrls() {
        ArrayList<CompressorBean> photos = PhotoConvertUtils.images2Photos(new String[]{"/a.jpg", "/b.jpg", "/c.jpg"});
        photos.get(0).setNetPhotoUrl("http://x/a");
        photos.get(2).setNetPhotoUrl("http://x/c");
        // Only beans with a network URL contribute, in list order; the bean for "/b.jpg" has none
        // and is skipped.
        assertEquals(Arrays.asList("http://x/a", "http://x/c"), PhotoConvertUtils.photoListParams(photos));
        assertEquals("http://x/a,http://x/c", PhotoConvertUtils.photoStringParams(photos, ","));
        // The separator is inserted exactly as given, including its space, and only between URLs.
        assertEquals("http://x/a, http://x/c", PhotoConvertUtils.photoStringParams(photos, ", "));
    }
}
