/*
 * Draws the terrain simulator panel: a background, a well behind every menu slot, a progress bar
 * with a byte readout, and a network status block, plus a load-step bar widget added in init. Each
 * frame, renderBg reads the block entity's client-side progress and compares it to the class-wide
 * roll cost.
 */
package com.example.datacenter.client.screen;

import com.example.datacenter.terrainsim.TerrainSimBlockEntity;
import com.example.datacenter.terrainsim.TerrainSimMenu;
import com.example.datacenter.util.ByteFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class TerrainSimScreen extends TechPanelScreen<TerrainSimMenu> {
    public TerrainSimScreen(TerrainSimMenu menu,Inventory pi,Component t){
        super(menu,pi,t);
        this.imageWidth=176;this.imageHeight=212;this.inventoryLabelY=108;
    }
    @Override protected void renderBg(GuiGraphics g,float pt,int mx,int my){
        TechPanel.background(g,leftPos,topPos,imageWidth,imageHeight);
        for(Slot s:menu.slots) TechPanel.slot(g,leftPos+s.x-1,topPos+s.y-1,0xFF4FD1C5);
        long prog=menu.getBlockEntity().getClientProgressBytes();
        // Progress is measured against a fixed 200000-byte cost, not one synced from the block
        // entity.
        long cost=TerrainSimBlockEntity.ROLL_COST_BYTES;
        // The guard keeps the fill at 0 rather than dividing by zero; for example, 30 of 120 bytes
        // gives a quarter-full bar.
        float f=cost<=0?0:(float)prog/(float)cost;
        // The bar sits at topPos+94, and the readout is drawn 10 px above it.
        int px=leftPos+8, py=topPos+120-26;
        int barW=100;
        TechPanel.bar(g,px,py,barW,6,f,0xFF4FD1C5);
        String progressText=ByteFormat.format(prog)+" / "+ByteFormat.format(cost);
        g.drawString(font,progressText,px,py-10,0xFF9096A5,true);
        NetPanel.draw(g,font,leftPos+70,topPos+22,98,menu.getBlockEntity().netLink().view(), 4);
    }
    @Override protected void init(){super.init();
        // Shares the NetPanel's column (leftPos+70, 98 wide) and link view, sitting below the
        // panel's start at topPos+22.
        addRenderableWidget(new LoadStepBar(leftPos+70,topPos+72,98,menu.containerId,menu.getBlockEntity().netLink().view()));
    }
}
