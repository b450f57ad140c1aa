/*
 * Runs a memory-matching card game as an applet. init builds two offscreen buffers and starts
 * loading a card sheet and a back sheet, and run waits for them, cuts them into card images and
 * draws the first deal. The board ba holds card numbers 1 to 52, with 0 for an empty cell;
 * playgame redraws it into gbf, and paint copies gbf into the framed imgfix buffer and then onto
 * the screen. One click turns a card face up and a second click turns another; the next paint
 * calls fnschk, which removes a matching pair and may reshuffle or slide the cards that remain.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public class nervous extends Applet implements ActionListener,MouseListener,Runnable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Filled at index suit*13+rank+1, so slots 1 to 52 line up with the values stored in ba and
	 * slot 0 stays unused.
	 */
	Image[] cardimg=new Image[54];
	static Image backimg[]=new Image[13];
	Image imgfix,imgbf;
	Thread th = null;
	
	Graphics gfix,gbf;
	
	/**
	 * Offset of the play buffer inside the applet; mouse coordinates subtract it before any hit
	 * test.
	 */
	final int zx=8,zy=38;
	int allx,ally;
	
	static int cdw,cdh;
	/**
	 * ba is indexed [row][column] with tate rows and yoko columns; its 10x10 size keeps the
	 * ba[i+1] lookup in mousePressed inside bounds on the last row.
	 */
	int w,h,bax,bay,baxmax,baymax,tate,yoko,rd[]=new int[52],ba[][]=new int[10][10];
	int chox,choy,maisuu,kai,kaipl,prsx,prsy,fstnum,fstsqn,fstx,fsty,scdnum,scdsqn,scdx,scdy;
	/**
	 * mvck 0 keeps cards in place, 1 slides them, 2 reshuffles and then slides; udck and rlck
	 * choose the slide direction for each axis, and 2 means no slide on that axis.
	 */
	static int backnum,backmax,mvck,udck,rlck;
	static boolean nmfl,chngfl;
	boolean prsfl,fstfl,scdfl,dspfl;
	
	Image trump,back;
	MediaTracker mt;
	int mtnum;
	
	Button trybt,setbt;


	public void init() {

		setLayout(null);

		// The play area leaves room for the frame margins and the button header; imgbf is created
		// at this size.
		allx=getSize().width-16;
		ally=getSize().height-61;

		setBackground(new Color(208,158,0));
		setForeground(Color.black);
		imgfix=createImage(getSize().width,getSize().height);
		gfix=imgfix.getGraphics();

		// This green stays the applet background after init, and playgame and openwait clear gbf
		// with it.
		setBackground(new Color(0,128,0));
		setForeground(Color.black);
		imgbf=createImage(allx,ally);
		gbf=imgbf.getGraphics();

		add(trybt = new Button("開　始"));
		trybt.setBounds(50,10,60,20);
		add(setbt = new Button("設　定"));
		setbt.setBounds(130,10,60,20);
		trybt.addActionListener(this);
		setbt.addActionListener(this);
		addMouseListener(this);
		
		dspfl=true;
		mtnum=0;
		chngfl=false;
		backnum=1;
		
		mt=new MediaTracker(this);
		trump = getImage(getCodeBase(), "trump.gif");
		mt.addImage(trump, 0);
		back = getImage(getCodeBase(), "back.gif");
		mt.addImage(back, 0);
		
		dspset(gfix);

	}



	public void cardini() {
		mt=new MediaTracker(this);

		for(int i=0;i<4;i++){
			for(int j=0;j<13;j++){
				int k=i*13+j+1;
				// Cuts the sheet as 4 rows of 13 cards, so row 1 column 0 becomes k=14.
				cardimg[k]=createImage(new FilteredImageSource(trump.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
				mt.addImage(cardimg[k], 1);
			}
		}
		for(int i=0;i<backmax;i++){
			backimg[i]=createImage(new FilteredImageSource(back.getSource(),new CropImageFilter(i*cdw,0,cdw,cdh)));
			mt.addImage(backimg[i], 1);
		}

		tate=6;
		yoko=9;
		// w is the gap between columns and h is the row pitch; when h is smaller than cdh the rows
		// overlap and only a strip of each covered card shows.
		w=(allx-20-cdw*9)/8;
		h=(ally-12-cdh)/5;
		// Centres the nine columns, whose right edge is stored in baxmax for hit tests.
		bax=(allx-(w+cdw)*8-cdw)/2;
		bay=(ally-h*5-cdh)/2;
		baxmax=bax+8*w+9*cdw;
		baymax=bay+5*h+cdh;
		
		mvck=0;
		udck=2;
		rlck=2;
		nmfl=true;
		
		fstfl=false;
		
		restart();

	}




	public void restart(){

		for(int i=0;i<10;i++){
			for(int j=0;j<10;j++){
				ba[j][i]=0;
			}
		}
		
		maisuu=52;
		dspfl=true;
		chngfl=false;
		prsfl=false;
		kai=0;
		mtnum=2;
		fstfl=false;
		scdfl=false;
		
		// kaipl picks the corner that starts empty: 0 top-left, 1 top-right, 2 bottom-right, 3
		// bottom-left.
		if(udck==1){
			if(rlck==1){
				kaipl=0;
			}else{
				kaipl=1;
			}
		}else{
			if(rlck==1){
				kaipl=3;
			}else{
				kaipl=2;
			}
		}

		for(int i=0;i<=yoko;i++){
			for(int j=0;j<=tate;j++){
				ba[j][i]=0;
			}
		}

		cardset();

	}


	public void cardset(){

		for(int i=0;i<52;i++){
			rd[i]=i+1;
		}

		// Swaps each rd[i] with a random entry from i to the end, which mixes the values 1 to 52.
		for(int i=0;i<51;i++){
			int num=(int)(Math.random()*(52-i));
			int es=rd[num+i];
			rd[num+i]=rd[i];
			rd[i]=es;
		}

		// Deals nine cards per row, so 52 cards fill five rows plus seven cells of the sixth and
		// leave ba[5][7] and ba[5][8] empty, the bottom-right corner of kaipl 2.
		int x=0,y=0;
		for(int i=0;i<52;i++){	
			ba[y][x]=rd[i];
			x++;
			if(x==yoko){
				x=0;
				y++;
			}
		}

		// In the other cases, two cards move into the bottom-right gap so that the gap lands in
		// the chosen corner.
		switch(kaipl){          // Edge Black OUT
		case 0:
			ba[5][7]=ba[0][0];
			ba[5][8]=ba[0][1];
			ba[0][0]=0;
			ba[0][1]=0;
			break;
		case 1:
			ba[5][7]=ba[0][7];
			ba[5][8]=ba[0][8];  
			ba[0][7]=0;
			ba[0][8]=0;
			break;
		case 3:
			ba[5][7]=ba[5][0];
			ba[5][8]=ba[5][1];   
			ba[5][0]=0;
			ba[5][1]=0;
			break;
		}

	}


	public void paint(Graphics g){

		gfix.drawImage(imgbf,zx,zy,this);

		g.drawImage(imgfix,0,0,this);
		
		// The check runs only after the second card has been shown face up on screen.
		if(scdfl==true){
			fnschk();
		}

	}


	public void update(Graphics g) {

		paint(g);

	}


	public void start(){

		if(th == null) {
			th = new Thread(this);
			th.start();
		}

	}


	public void stop(){

		if(th != null){
			// Only clears th; a running thread ends when run returns, and start or playgame can
			// then create a new one.
			th = null;
		}

	}


	public void destroy(){

		gfix.dispose();
		gbf.dispose();
		removeMouseListener(this);

	}

	
	public void run() {

		// mtnum is 0 while images load, 1 while cards are cut, 2 during play, and 3 to 17 during
		// the closing message.
		if(mtnum<2){
			dspfl=true;

			while(mt.checkID(0, true)==false){
				openwait(gbf);
				try { Thread.sleep(500); } catch(InterruptedException e){}
			}
			// The sheet spans 13 columns and 4 rows, and the +1 tolerates a sheet one pixel short,
			// so a width of 923 gives (923+1)/13 = 71.
			cdw=(trump.getWidth(this)+1)/13;
			cdh=(trump.getHeight(this)+1)/4;
			backmax=(back.getWidth(this)+1)/cdw;
			if(backmax>13){
				backmax=13;
			}

			openwait(gbf);
			mtnum=1;

			cardini();
			
			while(mt.checkID(1, true)==false){
				openwait(gbf);
				try { Thread.sleep(500); } catch(InterruptedException e){}
			}
			mtnum=2;
		
			// th is cleared so that playgame can start the message thread later.
			stop();
			playgame(gbf);
				
		}else if(mtnum==2){
			// mtnum goes 3..17, so kansei shows 1..15 characters of the 15-letter message, one
			// more every 150 ms, while the game stays won (not mid-game, nor after 開始 or 実行).
			for(int i=0;i<15 && maisuu==0;i++){
				mtnum++;
				kansei(gbf);
				try { Thread.sleep(150); } catch(InterruptedException e){}
			}
			stop();
		}
		
	}


	public void erasewait(){

		try { Thread.sleep(800); } catch(InterruptedException e){}

	}


	public void openwait(Graphics g){

		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);

		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		
		// dspfl flips on each call, so the text appears on every other 500 ms tick and blinks.
		if(dspfl==false){
			dspfl=true;
		}else{
			dspfl=false;
			if(mtnum==0){
				g.drawString("Loading .....",(allx-130)/2,(ally-120)/2);
			}else{
				g.drawString("Setting .....",(allx-130)/2,(ally-120)/2);
			}
		}

		repaint();

	}

	
	String kans="CONGRATULATION!";
	Font f1 = new Font("TimesRoman", Font.BOLD, 30);
	/**
	 * Measured once so the message can be centred.
	 */
	int kanlen=getFontMetrics(f1).stringWidth(kans);

	public void kansei(Graphics g){

		// mtnum 3 shows one character and mtnum 17 shows all fifteen.
		g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
		
		repaint();
		
	}

	
	public void dspset(Graphics g){

		g.setColor(new Color(208,158,0));
		g.fillRect(0,0,getSize().width,getSize().height);

		g.setColor(Color.black);
		g.drawRect(5,5,getSize().width-11,getSize().height-26);
		g.drawLine(5,35,allx+10,35);

		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("N  E  R  V  O  U  S",allx-485,30);

		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("N  E  R  V  O  U  S  Ver1.2",15,ally+54);
		g.drawString("Copyright (c) 2002- Taro  All rights reserved",allx-235,ally+54);

		g.setColor(new Color(0,96,0));
		g.drawLine(zx-2,zy-2,allx+9,zy-2);
		g.drawLine(zx-2,zy-1,allx+8,zy-1);
		g.drawLine(zx-2,zy,zx-2,ally+39);
		g.drawLine(zx-1,zy,zx-1,ally+38);

		g.setColor(new Color(0,158,0));
		g.drawLine(allx+9,zy-1,allx+9,ally+39);
		g.drawLine(allx+8,zy,allx+8,ally+39);
		g.drawLine(zx,ally+38,allx+7,ally+38);
		g.drawLine(zx-1,ally+39,allx+7,ally+39);

	}


	public void playgame(Graphics g){

		int     prx=0,pry=0;

		g.setColor(getBackground());
		g.fillRect(0,0,allx,ally);

		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		// The move counter is drawn in the empty corner chosen by kaipl.
		switch(kaipl){
		case 0:
			prx=bax;
			pry=bay+h/2;
			break;
		case 1:
			prx=bax+(w+cdw)*7;
			pry=bay+h/2;
			break;
		case 2:
			prx=bax+(w+cdw)*7;
			pry=209+(bay+4*h+cdh)/2;
			break;
		case 3:
			prx=bax;
			pry=209+(bay+4*h+cdh)/2;
			break;
		}
		
		g.drawString("選択回数　：　"+kai,prx+10,pry);

		// Every remaining card is drawn face down; the one or two selected cards are then drawn
		// face up over their backs.
		for(int i=0;i<tate;i++){
			for(int j=0;j<yoko;j++){
				if(ba[i][j]>0){
					prx=bax+(w+cdw)*j;
					pry=bay+h*i;
					g.drawImage(backimg[backnum],prx,pry,this);
				}
			}
		}

		if(fstfl==true){
			prx=bax+(w+cdw)*fstx;
			pry=bay+h*fsty;
			g.drawImage(cardimg[ba[fsty][fstx]],prx,pry,this);
		}
		if(scdfl==true){
			prx=bax+(w+cdw)*scdx;
			pry=bay+h*scdy;
			g.drawImage(cardimg[ba[scdy][scdx]],prx,pry,this);
		}

		if(maisuu==0){
			
			g.setColor(Color.black);
			g.setFont(f1);
			
			// mtnum 2 means the message has not yet been animated, so a thread reveals it; after
			// the animation mtnum is 17 and the full text is drawn at once until restart resets
			// mtnum to 2.
			if(mtnum==2){
				th = new Thread(this);
				th.start();
			}else{
				g.drawString(kans,(allx-kanlen)/2,ally/2);
			}

		}

		repaint();

	}


	public void actionPerformed(ActionEvent e){

		if(e.getSource() == trybt){

			restart();
			playgame(gbf);

		}else if(e.getSource() == setbt){

			// The board is redealt only when chngfl is true after the dialog returns.
			SetNvs setei = new SetNvs(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl==true){
				chngfl=false;
				restart();
				playgame(gbf);
			}
			
		}

	}


	public void mousePressed(MouseEvent e) {

		int x=e.getX()-zx;
		int y=e.getY()-zy;

		prsfl=false;
		chox=0;
		choy=0;

		prsx=x;
		prsy=y;

		// A press outside the board leaves chox at 0, so nothing is selected.
		if(x<bax || x>baxmax || y<bay || y>baymax){
			;
		}else{

			for(int i=0;i<yoko;i++){
				if(x>=bax+i*(w+cdw) && x<bax+i*(w+cdw)+cdw){
					chox=i+1;
					break;
				}
			}

			if(chox>0){
				for(int i=0;i<tate;i++){
					int takasa;
					// A covered card is hit only on its visible strip of height h; an uncovered
					// card reacts over its full height, capped at two rows.
					if(ba[i+1][chox-1]>0){
						takasa=h;
					}else{
						takasa=Math.min(cdh,h*2);
					}

					if(y>=bay+i*h && y<bay+i*h+takasa){
						choy=i+1;
						break;
					}
				}
			}

		}

		// Converts to 0-based indices only when the hit cell still holds a card.
		if(chox>0 && choy>0 && ba[choy-1][chox-1]>0){
			chox--;
			choy--;
			prsfl=true;
		}

	}


	public void mouseClicked(MouseEvent e){
	}


	public void mouseReleased(MouseEvent e){

		if(prsfl==true){

			int	cdnum,sqnum,num;

			int x=e.getX()-zx;
			int y=e.getY()-zy;

			// The press counts only if the release lands within 4 pixels of it, so drags are
			// ignored.
			if(Math.abs(x-prsx)<5 && Math.abs(y-prsy)<5){

				num=ba[choy][chox];
				// For num 14, sqnum is 2 and cdnum is 14-26 = -12, the same as for num 1, so cards
				// of equal rank get equal cdnum.
				sqnum=(num-1)/13+1;
				cdnum=num-(sqnum)*13;

				if(fstfl==false){

					fstfl=true;
					fstx=chox;
					fsty=choy;
					fstsqn=sqnum;
					fstnum=cdnum;
					scdfl=false;
					playgame(gbf);

				}else if(scdfl==false){
					
					// Picking the first card again is ignored; kai counts only completed pairs of
					// picks.
					if((fstx!=chox || fsty!=choy)){

						kai++;
						scdfl=true;
						scdx=chox;
						scdy=choy;
						scdsqn=sqnum;
						scdnum=cdnum;

						playgame(gbf);

					}

				}

			}

		}

	}


	public void mouseEntered(MouseEvent e){
	}


	public void mouseExited(MouseEvent e){
	}
	
	
	public void fnschk(){
		
		// Holds both cards face up for 800 ms on the painting thread before the check.
		erasewait();
		
		boolean okfl=false;
		// With nmfl true, equal rank is enough; otherwise the suit numbers must also have the same
		// parity.
		if(fstnum==scdnum){
			if(nmfl!=true){
				if(fstsqn%2==scdsqn%2){
					okfl=true;
				}
			}else{
				okfl=true;
			}
		}
		
		if(okfl==true){

			ba[fsty][fstx]=0;
			ba[scdy][scdx]=0;

			maisuu-=2;
			
			if(maisuu>0){
				
				// Gathers the remaining cards, shuffles them the same way cardset does, and writes
				// them back into the occupied cells.
				if(mvck==2){
					int num=0;
					for(int i=0;i<tate;i++){
						for(int j=0;j<yoko;j++){
							if(ba[i][j]>0){
								rd[num]=ba[i][j];
								num++;
							}
						}
					}
					for(int i=0;i<maisuu-1;i++){
						num=(int)(Math.random()*(maisuu-i));
						int es=rd[num+i];
						rd[num+i]=rd[i];
						rd[i]=es;
					}
					num=0;
					for(int i=0;i<tate;i++){
						for(int j=0;j<yoko;j++){
							if(ba[i][j]>0){
								ba[i][j]=rd[num];
								num++;
							}
						}
					}
					
				}
				
				if(mvck>0){
					
					// For each empty cell, the nearest card further down the column is pulled into
					// it, packing each column toward row 0; udck 1 packs toward the last row.
					if(udck==0){
						for(int i=0;i<yoko;i++){
							for(int j=0;j<tate-1;j++){
								if(ba[j][i]==0){
									if(j!=tate-2){
									for(int k=j+1;k<=tate-1;k++){
										if(ba[k][i]>0){
											ba[j][i]=ba[k][i];
											ba[k][i]=0;
											break;
										}
									}
									}else{
										ba[j][i]=ba[j+1][i];
										ba[j+1][i]=0;
									}
								}
							}
						}
						
					}else if(udck==1){
						for(int i=0;i<yoko;i++){
							for(int j=tate-1;j>0;j--){
								if(ba[j][i]==0){
									if(j!=1){
									for(int k=j-1;k>=0;k--){
										if(ba[k][i]>0){
											ba[j][i]=ba[k][i];
											ba[k][i]=0;
											break;
										}
									}
									}else{
										ba[j][i]=ba[j-1][i];
										ba[j-1][i]=0;
									}
								}
							}
						}
						
					}
					
					// The same packing is applied along rows, toward column 0 for rlck 0 or toward
					// the last column for rlck 1.
					if(rlck==0){
						for(int i=0;i<tate;i++){
							for(int j=0;j<yoko-1;j++){
								if(ba[i][j]==0){
									if(j!=yoko-2){
									for(int k=j+1;k<=yoko-1;k++){
										if(ba[i][k]>0){
											ba[i][j]=ba[i][k];
											ba[i][k]=0;
											break;
										}
									}
									}else{
										ba[i][j]=ba[i][j+1];
										ba[i][j+1]=0;
									}
								}
							}
						}
						
					}else if(rlck==1){
						for(int i=0;i<tate;i++){
							for(int j=yoko-1;j>0;j--){
								if(ba[i][j]==0){
									if(j!=1){
									for(int k=j-1;k>=0;k--){
										if(ba[i][k]>0){
											ba[i][j]=ba[i][k];
											ba[i][k]=0;
											break;
										}
									}
									}else{
										ba[i][j]=ba[i][j-1];
										ba[i][j-1]=0;
									}
								}
							}
						}
						
					}
				}
			}
		}

		// Reset whether or not the pair matched, so unmatched cards turn face down again on this
		// redraw.
		fstfl=false;
		scdfl=false;
		playgame(gbf);					
		
	}


	/**
	 * Supplies the owner frame for the settings dialog.
	 */
	public Frame getFrame(){

		// walk up the container tree to the enclosing Frame, or null if none

		for(Container c=getParent();;c=c.getParent()) {
			if( c instanceof Frame ) {
				return (Frame)c;
			}else if( c==null ) {
				return null;
			}
		}

	}

}
