/*
 * Builds a nested tree from a flat JSONArray of rows linked by "id" and "parentId". commonTree
 * picks the roots, and children recursively collects the rows whose parentId equals a given id,
 * attaching non-empty results under "children". The input's own row objects are modified and
 * reused in the tree, and each level rescans the whole array.
 */
package cn.net.ixrenex.core.utils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

/**
 * 如果数据是普通数组，生成树形结构
 */
public class TreeUtils {

    /**
     * 普通的树结构
     * 数据库中的的每条记录带 parentId 和 id 字段
     *
     * @return 树结构
     */
    public static JSONArray commonTree(JSONArray arrays) {
        JSONArray trees = new JSONArray();
        int lens = arrays.size();
        for (int i = 0; i < lens; i++) {
            JSONObject item = arrays.getJSONObject(i);
            // Roots are rows whose parentId is null, blank, "-1" or "0".
            if(item.getString("parentId") == null ||
                    item.getString("parentId").isBlank() ||
                    "-1".equals(item.getString("parentId")) ||
                    "0".equals(item.getString("parentId"))
            ){
                JSONArray child = children(arrays,item.getString("id"));
                if(!child.isEmpty()){
                    item.put("children",child);
                }
                trees.add(item);
            }
        }
        return trees;
    }
    private static JSONArray children(JSONArray sources,String parentId){
        JSONArray childs = new JSONArray();
        int lens = sources.size();
        for (int i = 0; i < lens; i++) {
            JSONObject item = sources.getJSONObject(i);
            // A non-blank id matches rows by exact parentId text; a null or blank id instead
            // collects rows whose own parentId is null or blank.
            if(parentId != null && !parentId.isBlank()){
                if(parentId.equals(item.getString("parentId"))){
                    childs.add(item);
                }
            }else{
                if(item.getString("parentId") == null ||
                        item.getString("parentId").isBlank()){
                    childs.add(item);
                }
            }

        }
        // Descends depth-first from each collected child; a leaf gets no "children" key rather
        // than an empty array.
        for (int j = 0; j < childs.size(); j++) {
            JSONObject subitem = childs.getJSONObject(j);
            JSONArray subChild = children(sources,subitem.getString("id"));
            if(!subChild.isEmpty()){
                subitem.put("children",subChild);
            }
        }
        return childs;
    }
}
