/*
 * Checks stage rules on the stage object directly, without touch. header, path, lane and flyer
 * write stage files bit by bit in the layout Stage.load reads. load builds a stage of wasps that
 * all spawn on the first update. Each test boots a fresh device, and time moves only through
 * stage.update or the level view's step, so tick counts are exact. render swaps QuadBatch's sink
 * to watch the drawing and always puts the default sink back.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.util.io.BitOutputStream;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules under a stage: its file's bit layout and CRC check, the spawn schedule, charges and
 * shields, how a stage ends, and scoring by combo with the spell bonus. Runs on the game's own
 * stage while the title shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class StageRulesTest {
  /**
   * Type codes written into the stage file for each enemy.
   */
  private static final int WASP = 0, MANTIS = 1, ANT = 64;
  private static final DamageType FIRE = new DamageType(Element.FIRE);
  private Device device;
  private GameContext game;
  private Stage stage;

  @Before
  public void boot() throws Exception {
    device = new Device(false);
    game = device.game();
    stage = game.getLevel().getLevelState();
  }

  @After
  public void close() {
    device.close();
  }

  @Test
  public void stageFilesAreReadInTheirBitLayoutAndCheckedByCrc() throws Exception {
    StageManager progress = game.getProgress();
    GroupIndex first = progress.getStage(1, 1);
    // loadStageData reports whether the file passed its check; getStageData holds the bytes of the
    // last file that did.
    assertTrue(progress.loadStageData(first));
    byte[] data = progress.getStageData();
    stage.load(data, new EquipmentStatus());
    // Stage 1-1's own file gives these values.
    assertEquals(1900, stage.getGoalY());
    assertEquals(8, stage.getSession().getCharges());
    assertSame(SpellTypes.FIREBALL, stage.getStaffSpell());
    assertSame(SpellTypes.NONE, stage.getGroundSpell());
    assertEquals(4, stage.getQueuedItems().size());
    assertEquals(430, ((Spell) stage.getQueuedItems().get(2)).getPosition().x, 0);
    int index = progress.getStages().indexOf(first);
    // Flipping one bit of this stage's entry in the key table makes the file fail its check;
    // finally restores the entry so the remaining tests see the original table.
    KeyTable.keyTable[index] ^= 1;
    try {
      assertFalse("a file that does not match its CRC is refused", progress.loadStageData(first));
    } finally {
      KeyTable.keyTable[index] ^= 1;
    }
    assertSame("the last good data stays", data, progress.getStageData());

    // Two paths, then a 16-bit count of three enemies; the ant comes at delay 0, the mantis 30
    // ticks later and the wasp 15 after the mantis.
    BitOutputStream out = header(5, 2);
    // a closed loop and an open line
    path(out, 0, 0, 40, 0, 40, 40, 0, 1);
    path(out, 0, 0, 100, 0);
    out.writeBits(16, 3);
    lane(out, ANT, 0, 700, 2);
    flyer(out, MANTIS, 30, 500, 300, 1);
    out.writeBits(8, 0);
    flyer(out, WASP, 15, 400, 200, 0);
    stage.load(out.toByteArray(), new EquipmentStatus());
    assertEquals(1000, stage.getGoalX());
    assertEquals(3000, stage.getGoalRadius());
    assertEquals(5, stage.getSession().getCharges());
    assertSame(SpellTypes.CHAIN_LIGHTNING, stage.getSkySpell());
    assertSame(SpellTypes.GRASS_BLADE, stage.getGroundSpell());
    List enemies = stage.getQueuedItems();
    assertTrue(enemies.get(0) instanceof AntGrunt && enemies.get(1) instanceof Mantis && enemies.get(2) instanceof Defaults);
    assertEquals("lane 2", 106, ((Spell) enemies.get(0)).getPosition().y, 0);
    // the delays add up: the mantis comes at tick 30, the wasp at 45
    int[] spawned = {1, 1, 2, 2, 3};
    int[] beats = {1, 30, 31, 45, 46};
    // beat counts updates from 1; the ant spawns on the first update, the mantis on the 30th, the
    // wasp on the 45th, and beats 31 and 46 check that nothing else arrives.
    for (int beat = 1, i = 0; i < beats.length; beat++) {
      stage.update();
      if (beat == beats[i])
        assertEquals("at beat " + beat, spawned[i++], stage.getSession().getActiveSpells().size());
    }

    out = header(5, 0);
    out.writeBits(16, 1);
    lane(out, 99, 0, 700, 0);
    try {
      stage.load(out.toByteArray(), new EquipmentStatus());
      // fail makes sure load threw rather than accepting type 99.
      fail();
    } catch (RuntimeException e) {
      assertEquals("Unrecognized type = 99", e.getMessage());
    }
  }

  @Test
  public void chargesShieldsCombosAndTheEndOfAStage() throws Exception {
    EquipmentStatus staff = new EquipmentStatus();
    staff.getStatus(HeroPack.STAFF_OF_SKULLS).setActive(true);
    // The Staff of Skulls adds 2 shields to the 2 charges.
    List wasps = load(2, 2, staff);
    StageSession book = stage.getSession();
    assertEquals(2, book.getShields());
    for (int i = 0; i < 4; i++) {
      assertFalse(book.isFinished());
      // The four casts spend the 2 charges and then the 2 shields.
      book.onSpellCast(SpellTypes.FIREBALL);
    }
    assertEquals("charges first, then the shields", 0, book.getCharges() + book.getShields());
    assertTrue(book.isFinished());
    // out of spells with enemies left, but not while a spell is still on its way
    SpellTypes.FIREBALL.castEffect(game, new Caster(false), 140, 235, -120, 19);
    assertEquals(StageOutcome.IN_PROGRESS, stage.checkOutcome());
    // The level view is stepped up to 60 times until the fireball is gone and the failure shows.
    for (int i = 0; i < 60 && stage.checkOutcome() == StageOutcome.IN_PROGRESS; i++)
      game.getLevelView().step();
    assertEquals(StageOutcome.FAILED_OUT_OF_SPELLS, stage.checkOutcome());

    EquipmentStatus henry = new EquipmentStatus();
    henry.getStatus(HeroPack.HENRY_THE_WISE).setActive(true);
    load(0, 1, henry);
    // Even with 0 charges, Henry the Wise's session is not finished.
    assertFalse("Henry the Wise never runs out", stage.getSession().isFinished());
    // the caster's ring: Henry's aura leaves the colour white; with no charges a press fizzles
    SpellCaster caster = game.getLevel().getBattlefield();
    caster.start();
    // render reports QuadBatch's alpha after the caster's ring is drawn; it must be back to 1.
    assertEquals("drawn opaque after Henry's aura", 1f, render(caster), 0f);
    load(0, 1, new EquipmentStatus());
    caster.start();
    // A press on the hive with 0 charges starts a fizzle; the render below checks that every quad
    // it draws has a finite transform.
    caster.onPress(140, 245, 0, 0);
    render(caster);
    assertTrue("the fizzle's dots are drawn in place", drawnInPlace);

    wasps = load(1, 2, new EquipmentStatus());
    stage.addThreat((Spell) wasps.get(1));
    // A wasp added as a threat fails the stage by contact.
    assertEquals("an enemy at the wizard", StageOutcome.FAILED_ON_CONTACT, stage.checkOutcome());

    // combos: each kill of one caster's spells counts its place in the combo, up to 10 times
    wasps = load(3, 12, new EquipmentStatus());
    book = stage.getSession();
    // Two distinct sources stand for two casters' spells, each with its own combo count.
    Trackable fireball = HitSources.source(), other = HitSources.source();
    for (int i = 0; i < 11; i++)
      ((Spell) wasps.get(i)).applyHit(fireball, 100, 1, 0, FIRE);
    // The first ten kills score 100 × (1 + ... + 10) = 5500, and the eleventh is held at 10 × 100
    // = 1000, giving 6500.
    assertEquals(100 * (1 + 2 + 3 + 4 + 5 + 6 + 7 + 8 + 9 + 10) + 1000, book.getScore());
    ((Spell) wasps.get(11)).applyHit(other, 100, 1, 0, FIRE);
    // The other source's first kill counts 1: 6500 + 100 = 6600.
    assertEquals("another caster's kill starts its own combo", 6600, book.getScore());
    assertEquals(12, count(ScorePopup.class));
    // the combo text comes comboBonus(11) + 2 = 38 ticks after the last kill of the combo
    for (int i = 0; i < 37; i++)
      stage.update();
    assertEquals(0, count(ComboText.class));
    stage.update();
    assertEquals(1, count(ComboText.class));
    assertEquals(StageOutcome.COMPLETED, stage.checkOutcome());
    // The outcome stays COMPLETED even when a threat is added afterwards.
    stage.addThreat((Spell) wasps.get(0));
    assertEquals("a cleared stage stays cleared", StageOutcome.COMPLETED, stage.checkOutcome());
    // The total already counts the 3 charges left at 500 each: 6600 + 1500 = 8100.
    assertEquals(6600 + 3 * 500, book.getTotalScore());
    // Paying out one charge moves it into the score, 6600 + 500 = 7100, and leaves 2 charges; the
    // total stays 8100.
    book.awardSpellBonus(100, 100);
    assertEquals(2, book.getCharges());
    assertEquals("a charge is paid as 500", 7100, book.getScore());
    assertEquals(6600 + 3 * 500, book.getTotalScore());
  }

  @Test
  public void castPosesReachTheNewSlotsPoseWhenTheSlotChanges() throws Exception {
    WizardHero wizard = new WizardHero(game);
    IceBugSpellActor henry = new IceBugSpellActor(game);
    wizard.setState(CastState.CAST_UP);
    henry.setState(CastState.CAST_UP);
    // Six advances in CAST_UP, then six after the switch to CAST_DOWN; both heads must reach 10 by
    // then.
    for (int i = 0; i < 6; i++) {
      wizard.advance();
      henry.advance();
    }
    // a second finger on the ground slot while the sky is aimed
    wizard.setState(CastState.CAST_DOWN);
    henry.setState(CastState.CAST_DOWN);
    for (int i = 0; i < 6; i++) {
      wizard.advance();
      henry.advance();
    }
    assertEquals(10, (Float) StagePlayTest.field(henry, "headTilt"), 0.01f);
    assertEquals(10, (Float) StagePlayTest.field(wizard, "headAngle"), 0.01f);
  }

  /**
   * Set by render's sink and read by the test after render returns.
   */
  private boolean drawnInPlace;

  /** Renders the caster and returns the colour's alpha after it; notes whether every quad had a finite transform. */
  private float render(SpellCaster caster) throws ReflectiveOperationException {
    // Starts true so that the sink's AND can only clear it.
    drawnInPlace = true;
    Matrix3 matrix = new Matrix3();
    QuadBatch.setSink((x0, y0, x1, y1, x2, y2, x3, y3) -> {
      QuadBatch.copyMatrixTo(matrix);
      // A NaN or infinite entry makes the sum of the six matrix entries non-finite, which clears
      // the flag.
      drawnInPlace &= Float.isFinite(matrix.m00 + matrix.m01 + matrix.m02 + matrix.m10 + matrix.m11 + matrix.m12);
    });
    try {
      caster.render(0);
    } finally {
      // The default sink is restored even if rendering throws, so later drawing is not caught by
      // this sink.
      QuadBatch.setSink(QuadBatch.defaultSink);
    }
    // colorA is static, so no owner is passed.
    return (Float) StagePlayTest.field(null, QuadBatch.class, "colorA");
  }

  /** Loads a stage of the given charges and wasps that all come at once, and spawns them. */
  private List load(int charges, int wasps, EquipmentStatus equipment) throws Exception {
    // One path and the given number of wasps, all with delay 0, so a single update spawns them
    // all.
    BitOutputStream out = header(charges, 1);
    path(out, 0, 0, 0, 10);
    out.writeBits(16, wasps);
    for (int i = 0; i < wasps; i++)
      flyer(out, WASP, 0, 300 + 30 * i, 300, 0);
    stage.load(out.toByteArray(), equipment);
    stage.update();
    return stage.getQueuedItems();
  }

  /** Star scores 1000/2000/3000, the charges, Fireball, Chain Lightning and Grass Blade, and the path count. */
  private static BitOutputStream header(int charges, int paths) {
    BitOutputStream out = new BitOutputStream();
    // Three 24-bit star scores, the 16-bit charges, three 16-bit spell codes and an 8-bit path
    // count, in the order Stage.load reads them.
    out.writeBits(24, 1000);
    out.writeBits(24, 2000);
    out.writeBits(24, 3000);
    out.writeBits(16, charges);
    out.writeBits(16, 50);
    out.writeBits(16, 100);
    out.writeBits(16, 150);
    out.writeBits(8, paths);
    return out;
  }

  private static void path(BitOutputStream out, int... xy) {
    // An 8-bit point count, then every coordinate as a full int.
    out.writeBits(8, xy.length / 2);
    for (int v : xy)
      out.writeInt(v);
  }

  private static void lane(BitOutputStream out, int type, int delay, int x, int lane) {
    out.writeBits(8, type);
    // After the type: an 8-bit zero, the 16-bit delay in ticks, a 16-bit 600, the 16-bit x and the
    // 8-bit lane.
    out.writeBits(8, 0);
    out.writeBits(16, delay);
    out.writeBits(16, 600);
    out.writeBits(16, x);
    out.writeBits(8, lane);
  }

  private static void flyer(BitOutputStream out, int type, int delay, int x, int y, int path) {
    out.writeBits(8, type);
    out.writeBits(8, 0);
    out.writeBits(16, delay);
    out.writeBits(16, 300);
    out.writeBits(16, x);
    out.writeBits(16, y);
    // After the 32-bit zero comes the index of the path to fly, counting the paths written after
    // the header from 0.
    out.writeInt(0);
    out.writeBits(8, path);
  }


  private int count(Class type) {
    int n = 0;
    // Counts every body in the level view that is an instance of the given class, subclasses
    // included.
    for (Object body : game.getLevelView().queryAll())
      if (type.isInstance(body))
        n++;
    return n;
  }
}
