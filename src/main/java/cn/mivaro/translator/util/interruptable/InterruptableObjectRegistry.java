/*
 * Keeps a concurrent map from caller keys to Interruptable objects, so one thread can register
 * work and another can cancel it by key. Keys are registered in bulk, with a fresh
 * AbstractInterruptable for each key when none are supplied. interrupt then sets the flag that the
 * working code reads through interrupted, and unregister or clear drop entries.
 */
package cn.mivaro.translator.util.interruptable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InterruptableObjectRegistry<K,V extends Interruptable> implements Registry<K, V> {

	private ConcurrentHashMap<K, V> registryMap;
	
	public InterruptableObjectRegistry() {
		registryMap = new ConcurrentHashMap<K, V>();
	}
	
	@Override
	public boolean register(List<K> keys) {
		return register(keys,null);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean register(List<K> keys, List<? super Interruptable> interruptables) {
		
		// With no list given, one default flag object is made for each key, matched by index.
		if(interruptables == null) {
			interruptables = new ArrayList<Interruptable>(keys.size());
			for(int i=0;i< keys.size();i++) {
				interruptables.add(new AbstractInterruptable());
			}
		}

		registerFor(keys, interruptables);
		
		return true;
	}
	
	private <T> void registerFor(List<K> keys, List<T> interruptables) {
		int size = keys.size();
		for(int i=0;i<size;i++) {
			// Keys and values are paired by index, so the value list must be at least as long as
			// the key list, and a repeated key keeps the last value. The cast to V is unchecked,
			// so the elements must really be V instances.
			registryMap.put(keys.get(i), (V) interruptables.get(i));
		}
	}
	

	@Override
	@Deprecated
	public boolean register(K key, V interruptable) {
		boolean result;
		if (interruptable == null) {
			result = false;
		} else {
			// An existing entry for the key is kept, yet true is still returned.
			registryMap.putIfAbsent(key, interruptable);
			result = true;
		}
		return result;
	}

	@Override
	public boolean unregister(K key) {
		boolean result;
		if (!registryMap.containsKey(key)) {
			result = false;
		} else {
			registryMap.remove(key);
			result = true;
		}
		return result;
	}

	@Override
	public boolean interrupt(K key) {
		boolean result;
		
		/**
		 * key可能尚未注册，最多等待4次，每次50ms，即最多200ms
		 * */
		int count = 0;
		boolean found = false;
		// Waits because a canceller may run before the worker has registered its key. A null key
		// is never found, so it also costs the full wait before false is returned.
		while(count < 4){
			if(key != null && registryMap.containsKey(key)){
				found = true;
				break;
			}
			try{
				Thread.sleep(50);
			}catch(Exception e){
				// Interrupted while waiting: keep the interrupt status for the caller and stop waiting.
				Thread.currentThread().interrupt();
				break;
			}
			count++;
		}
		if (!found) {
			result = false;
		} else {
			V interruptale = registryMap.get(key);
			if (interruptale != null) {
				interruptale.interrupt();
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean interrupted(K key) {
		boolean result;
		if (!registryMap.containsKey(key)) {
			result = false;
		} else {
			result = false;
			V interruptale = registryMap.get(key);
			if (interruptale != null) {
				result = interruptale.isInterrupted();
			}
		}
		return result;
	}

	@Override
	public void attachThread(K key, Thread t) {
		if (registryMap.containsKey(key)) {
			V interruptable = registryMap.get(key);
			if (interruptable != null) {
				interruptable.attachThread(t);
			}
		}
	}

	@Override
	public V getInterruptable(K key) {
		return registryMap.get(key);
	}

	@Override
	public void clear() {
		registryMap.clear();
	}

}
