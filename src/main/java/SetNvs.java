/*
 * Shows a dialog for picking a card back image and the movement and removal options. The
 * constructor builds four radio groups and sets them from the static fields of nervous. The next
 * and back buttons step a local index through the back images, and each press repaints the
 * preview. On OK the dialog writes the chosen options and image to nervous, sets chngfl and
 * closes. Default writes fixed values and closes, while cancel and closing the window leave every
 * setting untouched.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SetNvs extends Dialog
                     implements ActionListener, ItemListener {

  private static final long serialVersionUID = 1L;
  
  nervous parent;
  private CheckboxGroup
                        mvgrp, udgrp, rlgrp, nmgrp;
  private Checkbox      cbmvon, cbmvof, cbmvrd,
                        cbudu, cbudd, cbudf,
                        cbrlr, cbrll, cbrlf,
                        cbnmn, cbnmm;
  private Button        btok, btcan, btkt, btnx, btbf;
  private Dimension stdsz;
  private Graphics stgbf;
  private Image         stimgbf;

  /**
   * bango is the back image being previewed: it starts at nervous.backnum and is written back only
   * by OK. picw and pich are the image size, used to centre the image and place the arrow buttons.
   */
  private int bango, picw, pich;

  public SetNvs(Frame oya, String ttl, boolean md) {
    super(oya, ttl, md);

	setSize(440,350);
	setResizable(false);  //リサイズ不可
	picw=nervous.cdw;
	pich=nervous.cdh;
	bango=nervous.backnum;

	setBackground(Color.lightGray);
	setForeground(Color.black);

	setLayout(null);

	mvgrp=new CheckboxGroup();
	cbmvof=new Checkbox("移動なし",mvgrp,true);
	add(cbmvof);
	cbmvof.setBounds(150,190,80,20);
	cbmvon=new Checkbox("移動する",mvgrp,false);
	add(cbmvon);
	cbmvon.setBounds(240,190,80,20);
	cbmvrd=new Checkbox("ランダム",mvgrp,false);
	add(cbmvrd);
	cbmvrd.setBounds(330,190,80,20);
	cbmvof.addItemListener(this);
	cbmvon.addItemListener(this);
	cbmvrd.addItemListener(this);
	
	udgrp=new CheckboxGroup();
	cbudu=new Checkbox("上　へ",udgrp,true);
	add(cbudu);
	cbudu.setBounds(150,220,80,20);
	cbudd=new Checkbox("下　へ",udgrp,false);
	add(cbudd);
	cbudd.setBounds(240,220,80,20);
	cbudf=new Checkbox("固　定",udgrp,false);
	add(cbudf);
	cbudf.setBounds(330,220,80,20);
	cbudu.addItemListener(this);
	cbudd.addItemListener(this);
	cbudf.addItemListener(this);
	
	rlgrp=new CheckboxGroup();
	cbrll=new Checkbox("左　へ",rlgrp,true);
	add(cbrll);
	cbrll.setBounds(150,250,80,20);
	cbrlr=new Checkbox("右　へ",rlgrp,false);
	add(cbrlr);
	cbrlr.setBounds(240,250,80,20);
	cbrlf=new Checkbox("固　定",rlgrp,false);
	add(cbrlf);
	cbrlf.setBounds(330,250,80,20);
	cbrll.addItemListener(this);
	cbrlr.addItemListener(this);
	cbrlf.addItemListener(this);
	
	nmgrp=new CheckboxGroup();
	cbnmn=new Checkbox("同　数",nmgrp,true);
	add(cbnmn);
	cbnmn.setBounds(150,280,80,20);
	cbnmm=new Checkbox("同数同色",nmgrp,false);
	add(cbnmm);
	cbnmm.setBounds(240,280,80,20);
	cbnmn.addItemListener(this);
	cbnmm.addItemListener(this);

	add(btok=new Button("実　　　行"));
	btok.setBounds(320,60,80,20);
	add(btkt=new Button("既定値"));
	btkt.setBounds(320,95,80,20);
	add(btcan=new Button("キャンセル"));
	btcan.setBounds(320,130,80,20);
	btok.addActionListener(this);
	btkt.addActionListener(this);
	btcan.addActionListener(this);
	
	add(btnx=new Button("進　む"));
	// The image is centred at x=160, so with picw=70 it spans 125..195. Next then sits at 225 and
	// back at 160-90-35=35, ending at 95, each 30 px from the image and level with its middle.
	btnx.setBounds(160+30+picw/2,60+pich/2,60,20);
	add(btbf=new Button("戻　る"));
	btbf.setBounds(160-90-picw/2,60+pich/2,60,20);
	btnx.addActionListener(this);
	btbf.addActionListener(this);
	
	// An mvck of 0 means no movement, so both direction groups show fixed whatever udck and rlck
	// hold. Otherwise mvck 1 selects move and any other value random. For udck and rlck, 0 and 1
	// pick the first two boxes and any other value picks fixed.
	if (nervous.mvck==0) {
	  cbmvof.setState(true);
	  cbudf.setState(true);
	  cbrlf.setState(true);
	}else{
	  if (nervous.mvck==1) {
	    cbmvon.setState(true);
	  }else{
	    cbmvrd.setState(true);
	  }
	  if (nervous.udck==0) {
	    cbudu.setState(true);
	  }else if (nervous.udck==1) {
	    cbudd.setState(true);
	  }else {
	    cbudf.setState(true);
	  }
	  if (nervous.rlck==0) {
	    cbrll.setState(true);
	  }else if (nervous.rlck==1) {
	    cbrlr.setState(true);
	  }else {
	    cbrlf.setState(true);
	  }
	}
	if (nervous.nmfl) {
	  cbnmn.setState(true);
	}else {
	  cbnmm.setState(true);
	}
    addWindowListener(new DlDispose());  //ウインドウリスナの登録

	// Centres the dialog on the screen using the size set above.
	stdsz=Toolkit.getDefaultToolkit().getScreenSize();  //画面サイズ
    setLocation((stdsz.width  - getSize().width)  /2,
                (stdsz.height - getSize().height) /2);
  }

  /**
   * Builds the whole frame in a fresh off-screen image, then copies it in one call. The back image
   * is drawn from backimg[bango], so bango must stay a valid index.
   */
  public void paint(Graphics gg){
    stdsz = getSize();  //ダイアログの大きさ
	stimgbf = createImage(stdsz.width,stdsz.height) ;
	stgbf = stimgbf.getGraphics() ;
	stgbf.setColor(Color.lightGray);
	stgbf.fillRect(0,0,stdsz.width,stdsz.height);
	stgbf.setColor(Color.white);
	stgbf.drawRect(6,30,stdsz.width-13,stdsz.height-60);  //枠
	
	stgbf.drawRect(25,212,396,1);
	stgbf.drawRect(25,242,396,1);
	stgbf.drawRect(25,272,396,1);
	stgbf.drawRect(25,302,396,1);
	stgbf.setColor(Color.black);
	stgbf.setFont(new Font("TimesRoman",Font.BOLD,14));
	stgbf.drawString("裏 面 選 択",160-picw/2,50);
	stgbf.setFont(new Font("TimesRoman",Font.PLAIN,13));
	stgbf.drawString("取り除き後の移動",35,205);
	stgbf.drawString("上　下　移　動",35,235);
	stgbf.drawString("左　右　移　動",35,265);
	stgbf.drawString("取　り　除　き",35,295);
	stgbf.drawImage(nervous.backimg[bango],160-picw/2,60,this);
	gg.drawImage(stimgbf,0,0,this);
	stgbf.dispose();
  }
  
  /**
   * Calls paint directly, skipping the default background clear, since paint covers the whole
   * dialog.
   */
  public void update(Graphics gg){
    paint(gg);
  }
  
  public void destroy() {
    stgbf.dispose();
  }
 
  public void actionPerformed(ActionEvent e) {
    boolean endfl=false;
	
	// With no movement chosen, OK stores 2 (fixed) for both directions whatever those boxes show.
	// chngfl tells the caller the settings were replaced.
	if (e.getSource()==btok) {
		if (cbmvof.getState()) {
		  nervous.mvck=0;
		  nervous.udck=2;
		  nervous.rlck=2;
		}else{
		  if (cbmvon.getState()) {
		    nervous.mvck=1;
		  }else {
		    nervous.mvck=2;
		  }
		  if (cbudu.getState()) {
		    nervous.udck=0;
		  }else if (cbudd.getState()) {
		    nervous.udck=1;
		  }else {
		    nervous.udck=2;
		  }
		  if (cbrll.getState()) {
		    nervous.rlck=0;
		  }else if (cbrlr.getState()) {
		    nervous.rlck=1;
		  }else {
		    nervous.rlck=2;
		  }
		}
		if (cbnmn.getState()) {
		  nervous.nmfl=true;
		}else {
		  nervous.nmfl=false;
		}
		nervous.backnum=bango; 
		endfl=true;
		nervous.chngfl=true;
	}else if (e.getSource()==btkt){
		nervous.mvck=0 ;
		nervous.udck=2 ;
		nervous.rlck=2 ;
		nervous.nmfl=true ;
		endfl=true;
		nervous.chngfl=true; 
		nervous.backnum=1;
	}else if (e.getSource()==btcan){
		endfl=true;
	}else if (e.getSource()==btnx){
	    bango++;
	  if (bango==nervous.backmax) {
	    bango=0;
	  }
	}else if (e.getSource()==btbf){
	  bango--;
	  if (bango<0) {
	    bango=nervous.backmax-1;
	  }
	}
  // Only OK, default and cancel close the dialog, while the arrow buttons just redraw the preview.
  if (endfl) {
    setVisible(false);
    dispose();
  }else{
    repaint();
  }
  }
  
  /**
   * Runs after any checkbox change. While no movement is selected, picking up, down, left or right
   * is reset to fixed at once.
   */
  public void itemStateChanged(ItemEvent e) {
    if (cbmvof.getState()) {
      cbudf.setState(true);
      cbrlf.setState(true);
    }
  }
  
  /**
   * Closing the window disposes the dialog without writing to nervous, just like cancel.
   */
  class DlDispose extends WindowAdapter {  //リスナー
	public void windowClosing(WindowEvent e) {
	    dispose();   //ダイアログのclose
	}
  }

}
