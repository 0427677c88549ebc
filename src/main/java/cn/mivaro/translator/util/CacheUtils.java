package cn.mivaro.translator.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存工具类
 */
public class CacheUtils {
    /**
     * 缓存数据
     */
    private Map<String, Object> dataCache;
    /**
     * 缓存管理对象
     */
    private static CacheUtils cacheUtils;

    /**
     * 构造函数
     */
    private CacheUtils() {
        dataCache = new HashMap<String, Object>();
    }

    /**
     * 单例模式获取CacheUtils对象
     *
     * @return 缓存管理对象
     */
    public static CacheUtils getInstance() {
        // Neither getInstance nor the map is synchronized, so use this from one thread.
        if (cacheUtils == null) {
            cacheUtils = new CacheUtils();
        }
        return cacheUtils;
    }

    /**
     * 验证cache内是否存有数据
     *
     * @return 存在为真 否则为假
     */
    public boolean hasCache() {
        return dataCache != null && dataCache.size() > 0;
    }

    /**
     * 添加数据到缓存
     *
     * @param key   键
     * @param value 值
     */
    public void addData(String key, Object value) {
        dataCache.put(key, value);
    }

    /**
     * 根据键删除缓存内的数据
     *
     * @param key 键
     */
    @SuppressWarnings("unchecked")
    public void removeData(String key) {
        Object obj = dataCache.get(key);
        // A List value is cleared before removal, so anyone holding that same list sees it empty.
        if (obj instanceof List) {
            ((List<Object>) obj).clear();
        }
        dataCache.remove(key);
    }

    /**
     * 判断缓存数据集合里是否存在指定key的缓存数据
     *
     * @param key 键
     * @return 存在为真 否则为假
     */
    public boolean isExsit(String key) {
        // True even when the stored value is null, unlike checking getData against null.
        return dataCache.containsKey(key);
    }

    /**
     * 获取缓存数据
     *
     * @param key 键
     * @return 缓存数据
     */
    public Object getData(String key) {
        return dataCache.get(key);
    }


    /**
     * 清空缓存
     */
    @SuppressWarnings("unchecked")
    public void clearData() {
        Collection<?> colls = dataCache.values();
        // Stored lists are emptied as in removeData before the map is cleared.
        for (Object obj : colls) {
            if (obj instanceof List) {
                ((List<Object>) obj).clear();
            }
        }
        dataCache.clear();
    }
}
