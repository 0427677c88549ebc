/*
 * Hooks for updating a Module, saving one at a position, and adding.
 */
package cn.mivaro.translator.business.pub.pubcallback;

import cn.mivaro.translator.bean.pub.Module;

public interface FragmentCallback {

    void updateItem(Module m);

    void saveItem(Module m,int pos);

    void onAdd();
}
