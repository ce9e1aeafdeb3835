/*
 * Draws an options row titled "Sound". The row shows the button sprite plus a knob and a value
 * label placed by the current volume, all scaled by the owner screen's pulse. The volume comes
 * from the options' music flag and music volume. While the owner's optionsPanel is pressed, the
 * owner's live sliderValue is shown instead. Activating the button does nothing itself, since
 * update is empty.
 */
package game;

import app.font.config.FontPresets;
import app.geometry.Mathf;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.body.poly.TexturedPoly;
import app.texture.Image;

final class SoundToggleButton extends SpriteButton {
   private OptionsScreen owner;
   private final GameContext game;

   SoundToggleButton(OptionsScreen owner, GameContext game, TexturedPoly quad, GameContext gameScreen) {
      super(game, 0, quad);
      this.owner = owner;
      // Options and resources are read through the fourth argument; the second argument goes only
      // to the superclass.
      this.game = gameScreen;
      this.clearSelectSound();
   }

   @Override
   public final void update() {
   }

   @Override
   public final void drawIdle(float alpha) {
      QuadBatch.pushMatrix();
      QuadBatch.scaleXY(this.owner.pulseX.sample(alpha), this.owner.pulseY.sample(alpha));
      QuadBatch.setColor(Color.WHITE);
      this.getSprite().draw();
      this.drawSetting();
      QuadBatch.popMatrix();
   }

   @Override
   public final void drawHighlighted(float alpha) {
      // With nothing pressed the highlight looks the same as idle; otherwise the sprite and
      // setting are drawn in white and then drawn again on top tinted with DIM_COLOR.
      if (this.owner.menu.getPressed() == null) {
         this.drawIdle(alpha);
      } else {
         QuadBatch.pushMatrix();
         QuadBatch.scaleXY(this.owner.pulseX.sample(alpha), this.owner.pulseY.sample(alpha));
         QuadBatch.setColor(Color.WHITE);
         this.getSprite().draw();
         QuadBatch.setColor(VaultItemButton.DIM_COLOR);
         this.getSprite().draw();
         QuadBatch.setColor(Color.WHITE);
         this.drawSetting();
         QuadBatch.setColor(VaultItemButton.DIM_COLOR);
         this.drawSetting();
         QuadBatch.popMatrix();
      }
   }

   private void drawSetting() {
      // When music is disabled the volume reads as 0, which the label shows as "Off".
      float volume = this.game.getOptionsStore().getOptions().getMusicEnabled() ? this.game.getOptionsStore().getOptions().getMusicVolume() : 0.0F;
      // -999 marks that no slider value is set; the live value is used only while optionsPanel is
      // the pressed control.
      if (this.owner.sliderValue != -999.0F && this.owner.menu.getPressed() == this.owner.optionsPanel) {
         volume = this.owner.sliderValue;
      }

      // A non-zero volume is shown as a rounded percentage, so 0.5 gives "50".
      String label = volume == 0.0F ? "Off" : String.valueOf(Math.round(100.0F * volume));
      QuadBatch.pushMatrix();
      Image button = this.game.getResourceManager().loadImage("option/sound_button.png");
      // The knob x is interpolated by volume using the endpoints -68 and 200, then rounded and
      // centred on the knob image at y -7; the value label reuses the same rounded x.
      float sliderX = Mathf.lerp(volume, -68.0F, 200.0F);
      QuadBatch.pushMatrix();
      QuadBatch.translate((float)Math.round(sliderX - button.halfWidth), (float)Math.round(-7.0F - button.halfHeight));
      button.draw();
      QuadBatch.popMatrix();
      this.game.getResourceManager().loadFont(FontPresets.ARIAL_20).draw(label, Math.round(sliderX), Math.round(23.0F), 33);
      QuadBatch.popMatrix();
      QuadBatch.pushMatrix();
      QuadBatch.translateX(-210.0F);
      // The row title is drawn 210 units left of the row origin.
      this.game.getResourceManager().loadFont(FontPresets.ARIAL_32).draw("Sound", 0, -6, 6);
      QuadBatch.popMatrix();
   }
}
