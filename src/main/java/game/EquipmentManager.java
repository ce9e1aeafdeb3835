/*
 * Keeps the persisted on/off state of each HeroPack item and draws random items and bubble lines
 * from it. The constructor reads the status from the equipment file or its backup, starts fresh
 * when nothing loads, then builds an item pool and one line picker per item. applySelection,
 * startCooldown and updateCooldown manage the visible flags, while equipSelection manages the
 * active flags and rebuilds the pool. save writes the status back through the same cipher.
 */
package game;

import app.geometry.RandomPicker;
import app.util.AppClock;
import app.util.FileSystems;
import app.xml.Cipher;
import app.xml.XmlFiles;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EquipmentManager {
   private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(EquipmentManager.class);
   private static final File equipmentFile = FileSystems.resolvePath("config/equipment.txt");
   private static final File backupFile = FileSystems.resolvePath("config/equipment.bak");
   private EquipmentStatus status;
   private boolean anyEquipped;
   private RandomPicker equipmentPool;
   private Map loadouts;
   /**
    * Deadline on AppClock; -1 means no cooldown is pending, since updateCooldown only acts on
    * positive values.
    */
   private double cooldownEnd = -1.0D;
   private Cipher storage;

   public EquipmentManager(Cipher storage) {
      this.storage = storage;
      this.status = (EquipmentStatus)XmlFiles.readWithBackup(backupFile, equipmentFile, EquipmentStatus.SERIALIZER, this.storage);
      if (this.status == null) {
         this.status = new EquipmentStatus();
      }

      this.rebuildPool();
      this.loadouts = new HashMap();
      HeroPack[] items = HeroPack.ALL;
      int count = items.length;

      // Each item's bubbleLines become its own picker, which getPresets draws String arrays from.
      for(int i = 0; i < count; ++i) {
         HeroPack item = items[i];
         List lines = Arrays.asList(item.bubbleLines);
         this.loadouts.put(item, new RandomPicker(lines));
      }

   }

   public final boolean isAnyEquipped() {
      return this.anyEquipped;
   }

   public final void applySelection(Set selection) {
      HeroPack[] items = HeroPack.ALL;
      int count = items.length;

      for(int i = 0; i < count; ++i) {
         HeroPack item = items[i];
         boolean selected = selection.contains(item.id);
         this.status.getStatus(item).setVisible(selected);
      }

      this.rebuildPool();
      // Any cooldown started earlier is dropped, so it cannot clear the visible flags just set.
      this.cooldownEnd = -1.0D;
   }

   public final void equipSelection(Set selection) {
      this.anyEquipped = false;
      HeroPack[] items = HeroPack.ALL;
      int count = items.length;

      for(int i = 0; i < count; ++i) {
         HeroPack item = items[i];
         boolean selected = selection.contains(item.id);
         this.status.getStatus(item).setActive(selected);
         this.anyEquipped |= selected;
      }

      this.rebuildPool();
   }

   public final void startCooldown() {
      boolean anyVisible = false;
      HeroPack[] items = HeroPack.ALL;
      int count = items.length;

      for(int i = 0; i < count; ++i) {
         HeroPack item = items[i];
         anyVisible |= this.status.getStatus(item).getVisible();
      }

      if (anyVisible) {
         // The cooldown starts only if some item is visible and ends 1000 × 15 clock units later;
         // calling again pushes the deadline back.
         this.cooldownEnd = (double)(1000L * 15L) + AppClock.now();
      }

   }

   public final void updateCooldown() {
      // Fires once: the deadline is reset before the visible items are hidden.
      if (this.cooldownEnd > 0.0D && AppClock.now() > this.cooldownEnd) {
         this.cooldownEnd = -1.0D;
         HeroPack[] items = HeroPack.ALL;
         int count = items.length;

         for(int i = 0; i < count; ++i) {
            HeroPack item = items[i];
            ToggleState state = this.status.getStatus(item);
            if (state.getVisible()) {
               state.setVisible(false);
            }
         }
      }

   }

   /**
    * Items that are not active are added with repeats as weights: ZAPPY three times and the other
    * two twice each, giving seven entries when none is active.
    */
   private void rebuildPool() {
      ArrayList pool = new ArrayList();
      int i;
      if (!this.status.getStatus(HeroPack.ZAPPY).getActive()) {
         for(i = 0; i < 3; ++i) {
            pool.add(HeroPack.ZAPPY);
         }
      }

      if (!this.status.getStatus(HeroPack.STAFF_OF_SKULLS).getActive()) {
         for(i = 0; i < 2; ++i) {
            pool.add(HeroPack.STAFF_OF_SKULLS);
         }
      }

      if (!this.status.getStatus(HeroPack.HENRY_THE_WISE).getActive()) {
         for(i = 0; i < 2; ++i) {
            pool.add(HeroPack.HENRY_THE_WISE);
         }
      }

      // With all three active the pool holds a single null, so rollEquipment returns null.
      if (pool.size() == 0) {
         pool.add(null);
      }

      this.equipmentPool = new RandomPicker(pool);
   }

   public final HeroPack rollEquipment() {
      return (HeroPack)this.equipmentPool.next();
   }

   public final String[] getPresets(HeroPack item) {
      // Every item in HeroPack.ALL has a picker, built in the constructor.
      return (String[])((RandomPicker)this.loadouts.get(item)).next();
   }

   public final EquipmentStatus getStatus() {
      return this.status;
   }

   public final void save() {
      // A failed write is logged and swallowed; the in-memory status stays as it is.
      try {
         XmlFiles.writeObject(backupFile, equipmentFile, this.status, EquipmentStatus.SERIALIZER, this.storage);
      } catch (Exception e) {
         LOG.error("Failed to save equipmentStatus", e);
      }

   }
}
