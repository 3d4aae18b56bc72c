/*
 * Holds one store's numeric id and display name for the selection list.
 */
package com.priritix.mabeaterminal;

public class Magasin {
    int id;
    String name;
    public Magasin(int id,String name){
        this.id=id;this.name=name;
    }
}
