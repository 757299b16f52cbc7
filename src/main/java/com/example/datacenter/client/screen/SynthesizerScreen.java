package com.example.datacenter.client.screen;

import com.example.datacenter.network.SetSynthesizerTargetPayload;
import com.example.datacenter.synthesizer.SynthesizerBlockEntity;
import com.example.datacenter.synthesizer.SynthesizerMenu;
import com.example.datacenter.synthesizer.SynthesizerRecipes;
import com.example.datacenter.util.ByteFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Synthesizer GUI: one row per job (current target, a target box with a searchable picker of
 *  synthesizable items, progress bar and byte readout) plus a NetPanel status block. Picking an
 *  entry or pressing Enter in a job's box sends that job's new target to the server. */
public class SynthesizerScreen extends TechPanelScreen<SynthesizerMenu> {
    /**
     * Fixed when the screen is built; sizes the box array, the job-row loops and the netRowY
     * offset.
     */
    private final int jobSlots;
    /**
     * Rebuilt on every init, one box per job, indexed by job slot.
     */
    private EditBox[] targetBoxes;
    /** Picker list layout (shared by render + click hit-testing): 5 visible rows, scrollable. */
    private static final int PICKER_W = 146, PICKER_ROW_H = 16, PICKER_ROWS = 5;
    private int pickerScroll;

    public SynthesizerScreen(SynthesizerMenu menu,Inventory playerInventory,Component title){
        super(menu,playerInventory,title);
        this.jobSlots=menu.getJobSlots();
        this.imageWidth=176;
        // Job rows at topPos+28+i*54, then a NetPanel status row, with the player grid below it.
        this.imageHeight=menu.getPlayerInvTop()+88;
        this.inventoryLabelY=menu.getPlayerInvTop()-12;
    }
    @Override protected void init(){
        super.init();
        targetBoxes=new EditBox[jobSlots];
        for(int i=0;i<jobSlots;i++){
            // Job row i starts 54 px below row i-1; the box sits 11 px into the row.
            int y=topPos+SynthesizerMenu.FIRST_ROW_Y+i*SynthesizerMenu.ROW_HEIGHT;
            final EditBox box=new EditBox(font,leftPos+8,y+11,120,14,Component.empty());
            box.setMaxLength(64);
            box.setHint(Component.translatable("shop.search.hint").withStyle(ChatFormatting.DARK_GRAY));
            box.setResponder(t->{
                pickerScroll=0; // a new filter starts from the top of the matches
                // Turns green only when the text is an exact synthesizable id, so a user can tell
                // Enter will take it as typed.
                box.setTextColor(resolveSynthesizable(t)!=null?0xFF3FBF6F:0xFFE7E9EE);
            });
            targetBoxes[i]=box;
            addRenderableWidget(box);
        }
        addRenderableWidget(new LoadStepBar(leftPos+8,topPos+netRowY()+31,imageWidth-16,
            menu.containerId,menu.getBlockEntity().netLink().view()));
    }
    /**
     * With two jobs this is 28+108+1 = 137 px below topPos; the LoadStepBar in init sits 31 px
     * further down.
     */
    private int netRowY(){ return SynthesizerMenu.FIRST_ROW_Y+jobSlots*SynthesizerMenu.ROW_HEIGHT+1; } // net panel row below the job rows
    /** The synthesizable item named exactly (a full registry id) by {@code text}, or null when
     *  it isn't one. */
    private static Item resolveSynthesizable(String text){
        // tryParse gives null for text that is not a valid id, so malformed input resolves to null
        // instead of throwing.
        ResourceLocation id=ResourceLocation.tryParse(text.trim());
        if(id==null) return null;
        Item item=BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        return (item!=null&&SynthesizerRecipes.isSynthesizable(item))?item:null;
    }
    private void submit(int slot,Item item){
        PacketDistributor.sendToServer(new SetSynthesizerTargetPayload(menu.getBlockEntity().getBlockPos(),
            slot,BuiltInRegistries.ITEM.getId(item)));
    }
    /** The job whose editbox is focused, or -1 when none is. Its picker floats right below
     *  that box and gets mouse and key input first. */
    private int focusedJob(){
        // If more than one box reports focus, the lowest slot wins.
        for(int i=0;i<jobSlots;i++) if(targetBoxes[i].isFocused()) return i;
        return -1;
    }
    /** Synthesizable entries whose registry id or display name contains the job's box text. */
    private List<Map.Entry<Item,Long>> pickerEntries(int slot){
        // An empty or blank box matches every entry, so the picker lists the whole recipe set.
        String filter=targetBoxes[slot].getValue().trim().toLowerCase(java.util.Locale.ROOT);
        List<Map.Entry<Item,Long>> out=new ArrayList<>();
        for(Map.Entry<Item,Long> e:SynthesizerRecipes.all()){
            // Keeps an entry when the filter occurs in its id string or in its lower-cased display
            // name.
            if(!filter.isEmpty()
                    &&!BuiltInRegistries.ITEM.getKey(e.getKey()).toString().contains(filter)
                    &&!Component.translatable(e.getKey().getDescriptionId()).getString().toLowerCase(
                        java.util.Locale.ROOT).contains(filter))
                continue;
            out.add(e);
        }
        return out;
    }
    private int pickerX(){ return leftPos+8; }
    /**
     * Box top (row+11) plus box height 14 plus a 2 px gap; slot 1 opens at topPos+109.
     */
    private int pickerY(int slot){ return topPos+SynthesizerMenu.FIRST_ROW_Y+slot*SynthesizerMenu.ROW_HEIGHT+11+14+2; }

    @Override public boolean keyPressed(int keyCode,int scanCode,int mods){
        int slot=focusedJob();
        if(slot>=0&&(keyCode==GLFW.GLFW_KEY_ENTER||keyCode==GLFW.GLFW_KEY_KP_ENTER)){
            Item exact=resolveSynthesizable(targetBoxes[slot].getValue());
            List<Map.Entry<Item,Long>> entries=pickerEntries(slot);
            // Enter accepts an exact id; otherwise the first matching entry wins.
            Item pick=exact!=null?exact:(entries.isEmpty()?null:entries.get(0).getKey());
            // With no match, nothing is sent and the box keeps focus; Enter is still consumed.
            if(pick!=null){ submit(slot,pick); targetBoxes[slot].setFocused(false); }
            return true;
        }
        // While a picker is open the box keeps the keystrokes (only Esc goes on, below).
        if(keyCode!=GLFW.GLFW_KEY_ESCAPE&&slot>=0){
            targetBoxes[slot].keyPressed(keyCode,scanCode,mods); return true; // swallow everything else
        }
        return super.keyPressed(keyCode,scanCode,mods);
    }
    @Override public boolean mouseClicked(double mouseX,double mouseY,int button){
        int slot=focusedJob();
        if(slot>=0&&button==0){
            List<Map.Entry<Item,Long>> entries=pickerEntries(slot);
            int px=pickerX(), py=pickerY(slot), shown=Math.min(PICKER_ROWS,entries.size());
            // The hit area covers only the rows actually drawn; with no matches it is empty, so
            // the click falls through to super.
            if(mouseX>=px&&mouseX<px+PICKER_W&&mouseY>=py&&mouseY<py+shown*PICKER_ROW_H){
                // row under the cursor, offset by the scroll position
                int idx=pickerScroll+(int)((mouseY-py)/PICKER_ROW_H);
                if(idx>=0&&idx<entries.size()){
                    Item item=entries.get(idx).getKey();
                    targetBoxes[slot].setValue(BuiltInRegistries.ITEM.getKey(item).toString());
                    submit(slot,item);
                    targetBoxes[slot].setFocused(false);
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX,mouseY,button);
    }
    @Override public boolean mouseScrolled(double mouseX,double mouseY,double scrollX,double scrollY){
        int slot=focusedJob();
        // Scrolling anywhere on the screen moves the open picker's list.
        if(slot>=0){ // scroll wheel walks the open picker's list
            int max=Math.max(0,pickerEntries(slot).size()-PICKER_ROWS);
            // One row per notch whatever the wheel delta; scrolling up moves toward the first
            // entry. The result stays within 0..entries-5.
            pickerScroll=Math.max(0,Math.min(max,pickerScroll-(int)Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX,mouseY,scrollX,scrollY);
    }
    @Override public void render(GuiGraphics gfx,int mouseX,int mouseY,float partialTick){
        super.render(gfx,mouseX,mouseY,partialTick);
        int slot=focusedJob();
        if(slot>=0) renderPicker(gfx,slot,mouseX,mouseY);
    }
    private void renderPicker(GuiGraphics gfx,int slot,int mouseX,int mouseY){
        List<Map.Entry<Item,Long>> entries=pickerEntries(slot);
        int px=pickerX(), py=pickerY(slot);
        int shown=Math.min(PICKER_ROWS,entries.size());
        // At least one row tall, so the "nothing matches" line has room.
        int boxH=Math.max(PICKER_ROW_H,shown*PICKER_ROW_H);
        gfx.pose().pushPose();
        gfx.pose().translate(0.0F,0.0F,300.0F); // over sibling widgets and slot stacks
        // draw the box
        gfx.fill(px-1,py-1,px+PICKER_W+1,py+boxH+1,0xFF0A0B0E);
        gfx.fill(px,py,px+PICKER_W,py+boxH,0xFF20232C);
        if(entries.isEmpty()){
            gfx.drawString(font,Component.translatable("gui.datacenter.nothing_matches"),
                px+4,py+4,0xFF9096A5,false);
        }
        int max=Math.max(0,entries.size()-PICKER_ROWS);
        // Clamped again because the list can shrink after the scroll was set; this keeps
        // pickerScroll+i within the list.
        pickerScroll=Math.max(0,Math.min(max,pickerScroll));
        for(int i=0;i<shown;i++){
            Map.Entry<Item,Long> entry=entries.get(pickerScroll+i);
            int rowY=py+i*PICKER_ROW_H;
            boolean hover=mouseX>=px&&mouseX<px+PICKER_W&&mouseY>=rowY&&mouseY<rowY+PICKER_ROW_H;
            if(hover) gfx.fill(px,rowY,px+PICKER_W,rowY+PICKER_ROW_H,0xFF2C6E68);
            gfx.renderItem(new ItemStack(entry.getKey()),px+1,rowY);
            // Cost right-aligned; the name is cut with "..." to fit before it.
            String cost=ByteFormat.format(entry.getValue());
            int costW=font.width(cost);
            String name=trimToWidth(Component.translatable(entry.getKey().getDescriptionId()).getString(),
                PICKER_W-22-costW-6);
            gfx.drawString(font,name,px+20,rowY+4,hover?0xFF0A0B0E:0xFFE7E9EE,false);
            gfx.drawString(font,cost,px+PICKER_W-3-costW,rowY+4,hover?0xFF0A0B0E:0xFF9096A5,false);
        }
        if(max>0){
            // scrollbar, so scrollable stays discoverable
            int trackH=boxH-2, thumb=Math.max(6,trackH*shown/entries.size());
            // max>0 here, so the division is safe.
            int thumbY=py+1+(trackH-thumb)*pickerScroll/max;
            gfx.fill(px+PICKER_W-2,thumbY,px+PICKER_W,thumbY+thumb,0xFF4FD1C5);
        }
        gfx.pose().popPose();
    }
    /** Cut text to fit width: keep the head + "...". */
    private String trimToWidth(String s,int width){
        if(font.width(s)<=width) return s;
        String ellipsis="...";
        // A budget too small for even one character yields just "...", which can be wider than
        // width.
        int budget=width-font.width(ellipsis);
        StringBuilder sb=new StringBuilder();
        for(char c:s.toCharArray()){
            if(font.width(sb.toString()+c)>budget) break;
            sb.append(c);
        }
        return sb+ellipsis;
    }
    @Override protected void renderBg(GuiGraphics gfx,float partialTick,int mouseX,int mouseY){
        TechPanel.background(gfx,leftPos,topPos,imageWidth,imageHeight);
        NetPanel.draw(gfx,font,leftPos+8,topPos+netRowY(),imageWidth-16,
            menu.getBlockEntity().netLink().view(),2);
        // output column label, kept inside the panel's right edge
        String out=GuiText.tr("gui.datacenter.synthesizer.output");
        int oxStart=leftPos+140;
        // Uses x+136 unless the label would then cross the right edge, in which case it is
        // right-aligned 6 px inside.
        int oLabelX=Math.min(oxStart-4,leftPos+imageWidth-6-font.width(out));
        gfx.drawString(font,out,oLabelX,topPos+28-11,0xFF9096A5,true);
        SynthesizerBlockEntity be=menu.getBlockEntity();
        for(int i=0;i<jobSlots;i++){
            int y=topPos+SynthesizerMenu.FIRST_ROW_Y+i*SynthesizerMenu.ROW_HEIGHT;
            Item target=be.getClientTargetItem(i);
            // Running status line (what's actually being built, not what's typed in the box below)
            String status=GuiText.tr("gui.datacenter.synthesizer.current",target==Items.AIR
                ?GuiText.tr("gui.datacenter.synthesizer.none"):Component
                .translatable(target.getDescriptionId()).getString());
            text.draw(gfx,font,status,leftPos+8,y+0,129,0xFF9096A5,true);
            // Output-slot well to the right of the job row.
            TechPanel.slot(gfx,leftPos+140-1,y+8-1,0xFF4FD1C5);
            // Progress bar + byte readout against the target's cost
            long cost=be.getClientTargetCost(i);
            // A cost of 0 means no target is set; this also keeps the division below from dividing
            // by zero.
            if(cost>0){
                float f=(float)be.getClientProgressBytes(i)/(float)cost;
                TechPanel.bar(gfx,leftPos+8,y+29,130,5,f,0xFF4FD1C5);
                String readout=ByteFormat.format(be.getClientProgressBytes(i))+" / "
                    +ByteFormat.format(cost);
                gfx.drawString(font,readout,leftPos+8,y+36,0xFFE7E9EE,true);
            }else{
                text.draw(gfx,font,Component.translatable("gui.datacenter.synthesizer.pick_hint")
                    .getString(),leftPos+8,y+36,imageWidth-8-8,0xFF9096A5,true);
            }
        }
        // Remaining slots (the first jobSlots slots are the per-job outputs drawn above)
        for(int i=jobSlots;i<menu.slots.size();i++){
            Slot ds=menu.slots.get(i);
            TechPanel.slot(gfx,leftPos+ds.x-1,topPos+ds.y-1,0xFF4FD1C5);
        }
    }
}
