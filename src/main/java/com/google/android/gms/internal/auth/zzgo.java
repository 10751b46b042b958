package com.google.android.gms.internal.auth;

import android.support.v4.media.e_2;

import java.util.Map;

/**
 * Map entry kept by an owning zzgu, ordered by key alone. A key that is not Comparable cannot be
 * stored.
 */
final class zzgo implements Map.Entry, Comparable {
   public final zzgu zza;
   private final Comparable zzb;
   private Object zzc;

   public zzgo(zzgu owner, Comparable key, Object value) {
      this.zza = owner;
      this.zzb = key;
      this.zzc = value;
   }

   /**
    * Null-safe equality: null matches only null.
    */
   private static final boolean zzb(Object first, Object second) {
      return first == null ? second == null : first.equals(second);
   }

   /**
    * Compares keys only, so entries with equal keys and different values compare as 0. Throws if
    * other is not a zzgo or if this key is null.
    */
   @Override
   public final int compareTo(Object other) {
      return this.zzb.compareTo(((zzgo)other).zzb);
   }

   /**
    * Accepts any Map.Entry, so it can equal entries from other maps.
    */
   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof Map.Entry)) {
         return false;
      } else {
         Map.Entry entry = (Map.Entry)other;
         return zzb(this.zzb, entry.getKey()) && zzb(this.zzc, entry.getValue());
      }
   }

   /**
    * Key hash XOR value hash, with null counting as 0, so it matches other Map.Entry hashes.
    */
   @Override
   public final int hashCode() {
      int valueHash = 0;
      Comparable key = this.zzb;
      int keyHash;
      if(key == null) {
         keyHash = 0;
      } else {
         keyHash = key.hashCode();
      }

      Object value = this.zzc;
      if(value != null) {
         valueHash = value.hashCode();
      }

      return keyHash ^ valueHash;
   }

   /**
    * Calls zzgu.zzi on the owner before the value is replaced.
    */
   @Override
   public final Object setValue(Object value) {
      zzgu.zzi(this.zza);
      Object previous = this.zzc;
      this.zzc = value;
      return previous;
   }

   @Override
   public final String toString() {
      String keyText = String.valueOf(this.zzb);
      String valueText = String.valueOf(this.zzc);
      return e_2.f(keyText, "=", valueText);
   }

   public final Comparable zza() {
      return this.zzb;
   }

   @Override
   public final Object getKey() {
      return this.zzb;
   }

   @Override
   public final Object getValue() {
      return this.zzc;
   }
}
