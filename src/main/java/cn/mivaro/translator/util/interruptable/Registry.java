/*
 * Contract for mapping keys to cancellable objects: register them, interrupt or query one by key,
 * attach a thread to it, and remove one or all.
 */
package cn.mivaro.translator.util.interruptable;

import java.util.List;

public interface Registry<K, V> {
	
	public boolean register(List<K> keys);
	
	@SuppressWarnings("rawtypes")
	public boolean register(List<K> keys, List<? super Interruptable> interruptables);

	@Deprecated
	public boolean register(K key, V val);
	
	public boolean unregister(K key);
	
	public boolean interrupt(K key);
	
	public boolean interrupted(K key);
	
	public void attachThread(K key, Thread t);
	
	public V getInterruptable(K key);
	
	public void clear();

}
