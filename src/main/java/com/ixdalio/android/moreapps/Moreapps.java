package com.ixdalio.android.moreapps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Représente la liste des items Moreapps pour une langue donnée. Utilisée à l'affichage et la mise
 * à jour des items.
 */
public class Moreapps {

    /**
     * Les apps.
     */
    private List<MoreappsItem> items = new ArrayList<MoreappsItem>();

    /** La langue des apps */
    private String language;

    /** Le magasin des apps */
    private int store;

    /** Le timestamp de la dernière mise à jour */
    private long time = 0;

    /**
     * La version du service de moreapps
     */
    private int version;

    /** Le service a retourné une réponse */
    boolean success;

    /** Il y a eu une erreur */
    String error;

    /**
     * Construit un moreapps vide
     */
    public Moreapps(int store, String language) {
        // The store and language are fixed at construction, and the item list starts empty.
        this.store = store;
        this.language = language;
    }

    /**
     * Retourne la langue du moreapps ou null si non défini
     */
    public String getLanguage() {
        return language;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Le nombre d'items dans le moreapps
     */
    public int size() {
        return items.size();
    }

    /**
     * Retourne l'item a la place indiquée
     */
    public MoreappsItem get(int pos) {
        return items.get(pos);
    }

    /**
     * Ajoute un item
     */
    public void add(MoreappsItem item) {
        items.add(item);
    }

    /**
     * Ajoute les items en fonction de l'ordre indiqué, dans la liste indiquée
     * 
     * @param order la chaine contenant l'ordre d'affichage ("appbundle1,appbundle2,...")
     * @param apps la liste d'items
     */
    public void setOrder(String order, Map<String, MoreappsItem> apps) {
        // A null order leaves the current list untouched. Any other order rebuilds the whole list
        // and discards items added earlier.
        if (order != null) {
            String[] orderApps = order.split(",");
            items = new ArrayList<MoreappsItem>();
            // Items follow the comma-separated order, so a bundle listed twice appears twice and
            // bundles left out of the order are dropped.
            for (int i = 0; i < orderApps.length; i++) {
                String packageName = orderApps[i];
                // Keys are matched as exact strings, so spaces around commas become part of the
                // key.
                MoreappsItem app = apps.get(packageName);
                if (app != null) {
                    items.add(app);
                }
            }
        }
    }

    public int getStore() {
        return store;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Zero until setTime is called.
     */
    public long getTime() {
        return time;
    }
}
