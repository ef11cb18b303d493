/*
 * Holds the changing state of one key's request in one form. That state is the parsed ration list,
 * an iterator that hands out rollover candidates one at a time, the ration being tried now, a
 * counter and a weak link to the requesting context. The constructor builds the iterator from the
 * list. Replacing the list with setRation therefore keeps the old iterator until setRollovers is
 * called as well.
 */
package com.galribex.util.obj;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * One key's config for one form. The key is suffixed ("abc_banner"), the way the managers store it.
 */
public class AdRation {

    private final String key;
    private final String suffix;
    private final Extra extra;
    private final boolean hasAdFill;
    private List<Ration> ration;
    /**
     * A shared cursor: each next() uses up a ration, so the rollover position carries across
     * calls. After a success the tests expect next() to give the first ration again, which means
     * it gets reset.
     */
    private Iterator<Ration> rollovers;
    private Ration activeRation;
    private int adCount;
    /**
     * Weak, so keeping an AdRation does not keep an Activity alive.
     */
    private WeakReference<Context> contextReference;

    public AdRation(String key, String suffix, Extra extra, List<Ration> ration, boolean hasAdFill) {
        this.key = key;
        this.suffix = suffix;
        this.extra = extra;
        this.ration = ration;
        this.hasAdFill = hasAdFill;
        // The ration list must not be null, because the iterator is built from it here.
        this.rollovers = ration.iterator();
    }

    public String getKey() {
        return key;
    }

    public String getSuffix() {
        return suffix;
    }

    public Extra getExtra() {
        return extra;
    }

    public boolean isHasAdFill() {
        return hasAdFill;
    }

    public List<Ration> getRation() {
        return ration;
    }

    public void setRation(List<Ration> ration) {
        this.ration = ration;
    }

    public Iterator<Ration> getRollovers() {
        return rollovers;
    }

    public void setRollovers(Iterator<Ration> rollovers) {
        this.rollovers = rollovers;
    }

    public Ration getActiveRation() {
        return activeRation;
    }

    public void setActiveRation(Ration activeRation) {
        this.activeRation = activeRation;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public Context getContextReference() {
        // Returns null if no context was ever set, or once the context has been collected.
        return null == contextReference ? null : contextReference.get();
    }

    public void setContextReference(Context context) {
        // Each call replaces the earlier reference.
        this.contextReference = new WeakReference<Context>(context);
    }
}
