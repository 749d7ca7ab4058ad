import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable,LayoutTables{
    static Graphics graphics;
    static String[] categoryNames=new String[13];
    static int[] cellStart=new int[13];
    static int[] cellCount=new int[13];
    public static final int[] daysInMonth;
    private static InputStream resourceStream;
    private static short streamValue;
    private static int streamIndex;
    private static byte[] rawBytes;
    private static short[] auxShorts;
    public static Sprite[] sprites;
    public static Image canvasImage;
    protected static int dropStage;
    public static int chapter;
    private static short[] spareShorts;
    protected static short[] dataTable;
    protected static short[] dataTableBackup;
    public static byte[] assetBytes;
    protected static int clockSeconds;
    protected static int clockMinutes;
    protected static byte[] cacheRow;
    protected static short[] resultTable;
    protected static byte modeByte;
    private static boolean initialized;
    private static int stateCounter;
    private static int frameCounter;
    private static byte pendingKey;
    private static boolean toggled;
    private static byte[] bitmapData;
    private static byte[] cornerData;
    private static byte[] keyMapShifts;
    static final byte[] codeLengths;
    public static short[] breakpoints;
    protected static int bgOffset;
    public static String statusText;
    public static short[] poolValues;
    public static short[] cellValues;
    public static short[] sourceValues;
    public static byte[] cacheBytes;
    public static int boardType;
    public static int bestScore2;
    public static byte[] ambientData;
    private static byte keyMapIndex;
    public static boolean specialFlag0;
    public static boolean specialFlag1;
    public static boolean specialFlag2;
    public static boolean bonusAvailable;
    public static boolean canRedo;
    public static boolean altEnabled;
    static int bombCount;
    public static short[] iconIds;
    private static short defaultValue;
    public static boolean cursorActive;
    public static boolean canJump;
    public static short jumpPower;
    private static short fallSpeed;
    public static boolean searchLocked;
    public static int coinsCollected;
    public static int baseMonth;
    private static int foundSlot;
    private static int bulletX;
    public static byte[] altBytes;
    public static boolean flipsWhite;
    public static short[] bonusValues;
    public static short[] ballPos;
    public static byte[] cameraState;
    public static int bulletY;

    public static void buildCellValues() {
        int q=0,j,i;
        short[] arr = new short[32];
        for(i=0;i<8;i=(byte)(i+1)){
            j=i;
            // Rows 5 to 7 take all 16 values straight from buffer rows 10 to 12.
            if(j>=5){
                copyRowToBuffer(arr,j+5,false);
                for(q=0;q<16;++q)cellValues[(j<<4)+q]=arr[q];
                continue;
            }
            copyRowToBuffer(arr,j<<1,false);
            for(q=0;q<8;++q)cellValues[(j<<4)+q]=arr[q];
            q=0;
            // Draws 6 values from pool row j*2 and rejects any value already in this row, so
            // entries 8..13 are distinct from each other and from entries 0..7.
            while(q<6){
                int l;
                if(j>=5)l=randomRange(0,cellCount[j+5]-1)+cellStart[j+5];
                else l = randomRange(0,cellCount[j << 1] - 1) + cellStart[j << 1];
                int k=0;
                for(int m=0;m<(q+8);++m){
                    if(cellValues[(j<<4)+m]==(short)l)k=1;
                }
                if(k!=0)continue;
                cellValues[(j << 4) + q + 8] = (short) l;
                ++q;
            }
            copyRowToBuffer(arr,(j<<1)+1,false);
            cellValues[(j<<4)+14]=arr[0];
            cellValues[(j<<4)+15]=arr[1];
        }
        i=0;
        while(i<32){
            cellValues[i+128]=(short)i;
            i=(byte)(i+1);
        }
        short k[]=arr;
        byte[] counts={6,5,6,5,5,5};
        cellValues[128]=sourceValues[128];
        int idx=1;

        int counter=0;
        for(;counter<6;++counter){
            copyRowToBuffer(k,counter<<1,false);
            // The counts add up to 32. Removing one from the row that holds sourceValues[128]
            // makes room for it in slot 128, so this fills exactly 128..159. That only holds when
            // getHalfValue of it is between 0 and 5.
            if(getHalfValue(sourceValues[128])==counter)counts[counter]--;
            i=0;
            j=0;
            while(i<counts[counter]){
                if(sourceValues[128]!=k[j]){
                    cellValues[idx+128+i]=k[j];
                    ++i;
                }
                ++j;
            }
            idx+=counts[counter];
        }
        short p[]=new short[32];
        System.arraycopy(cellValues,128,p,0,32);
        short s[]=new short[32];
        short h[]=new short[8];
        byte[] g=new byte[8];
        byte[] ranks=new byte[32];
        counter=0;
        while(counter<5){
            i=0;
            idx=0;
            while(i<(counter<<1)){
                idx+=cellCount[i];
                ++i;
            }
            s[counter]=poolValues[idx];
            counter=(byte)(counter+1);
        }
        // These calls fill s[5..7], s[8..15], s[16..23] and s[24..31]. Each skips values already
        // in s[0..o-1], so the four groups of 8 do not repeat one another.
        mergeCandidates(s,p,g,ranks,h,5,2);
        mergeCandidates(s,p,g,ranks,h,8,7);
        mergeCandidates(s,p,g,ranks,h,16,7);
        mergeCandidates(s,p,g,ranks,h,24,7);
        j=0;
        counter=0;
        // This builds p as 8 slots of 4 columns. Column 0 takes group 0 as it is. Each later
        // column takes the first unused entry of its group whose getHalfValue differs from that
        // slot's column-0 entry. If none differs, it takes the last unused one. Odd columns walk
        // the slots from 7 down to 0.
        while(counter<4){
            for(i=0;i<8;++i){
                if(counter!=0){
                    idx=i;
                    if((counter&1)!=0)idx=7-i;
                    int a=0;
                    int b=0;
                    int flag=0;
                    while(a<8){
                        if((j&(1<<((8*(counter-1))+a)))==0){
                            short value=s[(counter<<3)+a];
                            b=a;
                            if(getHalfValue(value)!=getHalfValue((s[idx]))){
                                p[(idx<<2)+counter]=value;
                                // Column c marks its used entries in bits 8*(c-1) to 8*(c-1)+7 of
                                // j, so three columns use bits 0 to 23.
                                j|=1<<((8*(counter-1))+a);
                                flag=1;
                                break;
                            }
                        }
                        ++a;
                    }
                    if(a==8&&flag==0){
                        p[(idx<<2)+counter]=s[(counter<<3)+b];
                        j|=1<<((8*(counter-1))+b);
                    }
                }else p[(i<<2)+counter]=s[i];
            }
            counter=(byte)(counter+1);
        }
        System.arraycopy(p,0,cellValues,128,32);
    }
    // Copies the N+1 highest ranked entries of s that are not among the first o entries of v to v[o..o+N].
    private static void mergeCandidates(short v[],short s[],byte[] g,byte[] h,short[] p,int o,int N){
        int i,j,k,z;
        for(i=0;i<8;++i){
            g[i]=0;
            p[i]=0;
        }
        for(i=0;i<32;++i){
            j=0;
            for(z=0;z<o;++z){
                if(v[z]==s[i]){
                    j=1;
                    break;
                }
            }
            if(j!=0)continue;
            k=h[i];
            for(z=N;z>=0;--z){
                if(k<g[z]){
                    j=z+1;
                    break;
                }else j=0;
            }
            if(j==N+1)continue;
            for(z=N;z>j;--z){
                g[z]=g[z-1];
                p[z]=p[z-1];
            }
            g[j]=(byte)k;
            p[j]=s[i];
        }
        for(i=0;i<=N;++i)v[o+i]=p[i];
    }
    public static void transferRow(int r,boolean q,int ml){
        // The cache holds 72 rows of 64 bytes. Each r maps to its own block of rows, and any other
        // r maps to row 0. The sum must stay below 72, so r=2 allows ml up to 10.
        if(cacheBytes==null)cacheBytes=new byte[64*72];
        int o=0;
        switch(r){
            case 1:o=ml+13;break;
            case 2:o=ml+61;break;
            case 3:o=ml;break;
            case 4:o=ml+24;break;
        }
        // When q is true the working row is stored into the cache; otherwise it is loaded back
        // from it.
        if(q){
            for(int i=0;i<64;++i)cacheBytes[(o<<6)+i]=cacheRow[i];
        }else{
            for(int i=0;i<64;++i)cacheRow[i]=cacheBytes[(o<<6)+i];
        }
    }
    public static void decodeRow(int r,int ml,boolean q,boolean v){
        try{
            keyMapIndex=keyMapShifts[r];
            byte x=0;byte y=0;
            byte[] data=new byte[8];
            System.arraycopy(bitmapData,r<<3,data,0,8);
            for(int i=0;i<8;++i){
                // Each byte splits into a kind in its top two bits (0..3) and a value in its low
                // six bits (0..63). Later tests use these original x and y even after an entry has
                // been cleared.
                ambientData[i<<1]=(byte)(data[i]>>6&3);
                x=ambientData[i<<1];
                ambientData[(i<<1)+1]=(byte)(data[i]&63);
                y=ambientData[(i<<1)+1];
                if(cellCount[ml]>20&&x==1){
                    // Minus binds tighter than shift, so this is (cellCount-20)*2. For example, a
                    // count of 23 caps the kind-1 offset at 6.
                    if(keyMapIndex<=(cellCount[ml]-20<<1))ambientData[(i<<1)+1]=(byte)(ambientData[(i<<1)+1]+keyMapIndex);
                    else ambientData[(i<<1)+1]=(byte)(ambientData[(i<<1)+1]+((cellCount[ml]-20)<<1));
                }
                // A kind-0 entry with a value from 2 to 2*(count-20)+1 becomes kind 1 with
                // cornerData[y-2]. It also sets keyMapIndex, which shifts the later entries of
                // this row.
                if(cellCount[ml]>20&&x==0&&y<=((cellCount[ml]-20<<1)+1)
                        &&y>=2&&keyMapIndex<=cellCount[ml]-20<<1){
                    keyMapIndex=(byte)(y-1);
                    ambientData[(i<<1)+1]=cornerData[keyMapIndex-1];
                    ambientData[(i<<1)]=1;
                }
                if(x==1&&y>=(cellCount[ml]-1<<1)){
                    ambientData[i<<1]=(byte)0;
                    ambientData[(i<<1)+1]=(byte)0;
                }
                if((x<<24>>24)==2&&(ml>=6)&&y==(byte)2){
                    ambientData[i<<1]=(byte)0;
                    ambientData[(i<<1)+1]=(byte)0;
                }
                // Only rows 0 to 2 raise these flags, with three thresholds per ml in codeLengths.
                // The flags are set here and never cleared here.
                if(!v&&r<=2&&(x<<24>>24)==2&&y<3&&clockMinutes<codeLengths[ml*3+y]){
                    switch(y){
                        case 0: specialFlag0=true;break;
                        case 1: specialFlag1=true;break;
                        case 2: specialFlag2=true;break;
                    }
                }
                if(!v&&q&&!bonusAvailable&&(x<<24>>24)==3)cameraState[2]=-2;
                if(x==2&&y<3&&ml>=10){
                    ambientData[i<<1]=(byte)0;ambientData[(i<<1)+1]=(byte)0;
                }
            }
        }
        catch(Exception e){}
    }
    public static void drawCalendar(int sel,int ml){
        jumpPower=0;fallSpeed=0;
        for(int i=0;i<4;++i){
            if(sel==i)sprites[5].drawAllParts(graphics, 45, 26+(i%2)*195, 26*2+(i/2)*69, 0, 0, 0);
            sprites[5].drawAllParts(graphics, 26, 26+(i%2)*195, 26*2+(i/2)*69, 0, 0, 0);
        }
        Hud.drawPanel(193,118,80,0);
        int next;
        // Shows 4 consecutive slots starting at coinsCollected. Slots past 7 wrap into the next
        // row, which is decoded and moved into ml.
        for(int i=coinsCollected;i<(4+coinsCollected);i=next,++i){
            int q=i-coinsCollected;
            next=i;
            if(i>=8){i-=8;decodeRow(ml=baseMonth+1,bgOffset,true,false);}
            step(i,true,ml,0,-1);
            // The label is month/day, zero-padded. The month is rotated by six, so ml=0 shows 07
            // and ml=6 shows 01.
            String r=(((ml+6)%12)+1<10?"0":"")+(((ml+6)%12)+1)+"/"+(daysInMonth[i]<10?"0":"")+daysInMonth[i];
            drawText(graphics,r,80+(0+(q%2)*200),58+(q>>1)*75+21-13,1,1);
            if(boardType!=0){
                if((ml>=chapter&&(ml!=chapter||bombCount<=i))||(bgOffset>=6&&boardType==3))drawCellValues(q);
                else if((resultTable[(ml<<5)+(i<<2)]!=-2)||(altEnabled&&boardType==4)){
                    jumpPower=resultTable[(ml<<5)+(i<<2)];
                    fallSpeed=resultTable[(ml<<5)+(i<<2)+1];
                    drawSymbol(graphics, jumpPower,(0+(q%2)*200)+71-28,58+(q>>1)*75+26);
                    drawSymbol(graphics, fallSpeed,(0+(q%2)*200)+100+28,58+(q>>1)*75+26);
                    drawText(graphics,resultTable[(ml<<5)+(i<<2)+2]+":"+resultTable[(ml<<5)+(i<<2)+3],(0+(q%2)*200)+96,58+(q>>1)*75+35,2,1);
                    drawText(graphics,formatLabel(jumpPower),(0+(q%2)*200)+71+10-14,58+(q>>1)*75+50-7,4,2);
                    drawText(graphics,formatLabel(fallSpeed),(0+(q%2)*200)+100+10+16,58+(q>>1)*75+50-7,1,2);
                }
            }
            if(boardType!=0&&((bgOffset<11||boardType!=3)&&(bgOffset<=10||boardType!=4)))drawTextInBounds(wrapText(getString(iconIds[boardType]),0,95*2),(0+(q%2)*200)+80+33-13,58+(q>>1)*75+21-3,7,2,1);
            if(sel==q){
                cursorActive=(boardType!=0&&boardType!=5&&boardType!=4);
                if(bgOffset>=11&&boardType==3)cursorActive=false;
                canJump=((ml>chapter||(ml==chapter&&bombCount<i))&&boardType==0&&ml==0);
            }
        }
        Hud.setSoftKey(canJump?630:932);Hud.pagerVisible=true;Hud.pagerIndex=ml+1;Hud.pagerCount=13;
        // Touch targets are a 2x2 grid of 150x42 rectangles matching the four drawn cells.
        if(Hud.touchEvent==2051){
            for(int i=0;i<4;++i){
                if(i<2){
                    if(inTouchRect(35+(180*i),63,150,42))dropStage=i;
                }else if(inTouchRect(35+(180*(i-2)),79+17+37,150,42))dropStage=i;
            }
        }
    }
    private static void drawCellValues(int q) {
        // -1 means nothing is drawn for this cell.
        GameCanvas.jumpPower=-1;
        if(GameCanvas.boardType==0)return;
        int br=GameCanvas.boardType;
        if(GameCanvas.boardType==2||GameCanvas.boardType==3){
            if(GameCanvas.boardType==3&&bonusAvailable){
                if(assetBytes[2]<5){
                    if(bestScore2<=5){
                        GameCanvas.flipsWhite=!((bestScore2&1)!=0);
                        // Values 0..5 mirror onto pairs 0,1,2,2,1,0, so bestScore2=4 uses
                        // bonusValues[2] and [3]. Even values draw the pair the other way round.
                        if(bestScore2<3){
                            GameCanvas.jumpPower=bonusValues[bestScore2<<1];
                            GameCanvas.fallSpeed=bonusValues[(bestScore2<<1)+1];
                        }else{
                            GameCanvas.jumpPower=bonusValues[(5-bestScore2)<<1];
                            GameCanvas.fallSpeed=bonusValues[((5-bestScore2)<<1)+1];
                        }
                    }
                }else if(assetBytes[2]>=5&&assetBytes[2]<=12){
                    if((assetBytes[2]&1)==0){
                        if(altBytes[2]==1){
                            if(bestScore2==assetBytes[2]+1){
                                GameCanvas.fallSpeed=bonusValues[1];
                                GameCanvas.jumpPower=bonusValues[0];
                            }
                        }else if(bestScore2==assetBytes[2]+1){
                            GameCanvas.fallSpeed=bonusValues[0];
                            GameCanvas.jumpPower=bonusValues[1];
                        }else if(bestScore2==assetBytes[2]){
                            GameCanvas.jumpPower=bonusValues[0];
                            GameCanvas.fallSpeed=bonusValues[1];
                        }
                    }else if(altBytes[2]==1){
                        if(bestScore2==assetBytes[2]+2){
                            GameCanvas.fallSpeed=bonusValues[0];
                            GameCanvas.jumpPower=bonusValues[1];
                        }else if(bestScore2==assetBytes[2]+1){
                            GameCanvas.jumpPower=bonusValues[0];
                            GameCanvas.fallSpeed=bonusValues[1];
                        }
                    }else if(bestScore2==assetBytes[2]){
                        GameCanvas.jumpPower=bonusValues[1];
                        GameCanvas.fallSpeed=bonusValues[0];
                    }
                }
            }else if(GameCanvas.boardType==2&&canRedo){
                if(bestScore2==0&&assetBytes[1]==-1&&!specialFlag0||bestScore2==1&&(assetBytes[1]==0||(altBytes[1]==0&&assetBytes[1]==1))&&!specialFlag1||bestScore2==2&&(assetBytes[1]==-1&&specialFlag1||(assetBytes[1]==1&&altBytes[1]==1||altBytes[1]==0&&assetBytes[1]==2))&&!specialFlag2){
                    GameCanvas.jumpPower=ballPos[0];
                    GameCanvas.fallSpeed=ballPos[1];
                }else if(assetBytes[1]>=2&&assetBytes[1]<=10){
                    if((assetBytes[1]&1)==0){
                        if(altBytes[1]==1){
                            if(bestScore2==assetBytes[1]+2){
                                GameCanvas.fallSpeed=ballPos[0];
                                GameCanvas.jumpPower=ballPos[1];
                            }else if(bestScore2==assetBytes[1]+1){
                                GameCanvas.jumpPower=ballPos[0];
                                GameCanvas.fallSpeed=ballPos[1];
                            }
                        }else if(bestScore2==assetBytes[1]){
                            GameCanvas.fallSpeed=ballPos[0];
                            GameCanvas.jumpPower=ballPos[1];
                        }
                    }else if(altBytes[1]==1){
                        if(bestScore2==assetBytes[1]+1){
                            GameCanvas.fallSpeed=ballPos[0];
                            GameCanvas.jumpPower=ballPos[1];
                        }
                    }else if(bestScore2==assetBytes[1]+1){
                        GameCanvas.fallSpeed=ballPos[0];
                        GameCanvas.jumpPower=ballPos[1];
                    }else if(bestScore2==assetBytes[1]){
                        GameCanvas.jumpPower=ballPos[0];
                        GameCanvas.fallSpeed=ballPos[1];
                    }
                }else if(assetBytes[1]==-1&&specialFlag0&&specialFlag1&&specialFlag2&&((GameCanvas.chapter<<3)+GameCanvas.bombCount>9||bgOffset>=10)){
                    if(bestScore2==4){
                        GameCanvas.fallSpeed=ballPos[0];
                        GameCanvas.jumpPower=ballPos[1];
                    }else if(bestScore2==3){
                        GameCanvas.jumpPower=ballPos[0];
                        GameCanvas.fallSpeed=ballPos[1];
                    }
                }
            }
        }else if(clockSeconds!=-1&&bulletY!=-1){
            GameCanvas.jumpPower=dataTable[clockSeconds];
            GameCanvas.fallSpeed=dataTable[bulletY];
            if(GameCanvas.boardType==5)GameCanvas.fallSpeed=defaultValue;
            if(GameCanvas.boardType==4){
                if(altEnabled){
                    // Below 10 the offset is rounded down to even, so 7 uses breakpoints[6] and
                    // [7]. From 10 up it is used as is.
                    int i=bgOffset>>1<<1;
                    if(bgOffset>=10)i=bgOffset;
                    GameCanvas.jumpPower=breakpoints[i];GameCanvas.fallSpeed=breakpoints[i+1];
                }else GameCanvas.jumpPower=-1;
            }
        }
        // flipsWhite is set only in the bonus branch, so other boards draw with whatever value it
        // already holds.
        if(GameCanvas.jumpPower!=-1){
            try {
                if(bgOffset<11||GameCanvas.boardType!=3){
                    final short k=GameCanvas.jumpPower;
                    final short y=GameCanvas.fallSpeed;
                    drawSymbol(graphics,GameCanvas.flipsWhite?k:y,(0+(q%2)*200)+71-28,58+(q>>1)*75+26);
                    drawSymbol(graphics,GameCanvas.flipsWhite?y:k,(0+(q%2)*200)+100+28,58+(q>>1)*75+26);
                    drawText(graphics,GameCanvas.flipsWhite?formatLabel(GameCanvas.jumpPower):formatLabel(GameCanvas.fallSpeed),(0+(q%2)*200)+71+10-15,58+(q>>1)*75+26+16,4,2);
                    drawText(graphics,GameCanvas.flipsWhite?formatLabel(GameCanvas.fallSpeed):formatLabel(GameCanvas.jumpPower),(0+(q%2)*200)+100+10+15,58+(q>>1)*75+26+16,1,2);
                }
            }catch(Exception e){}
        }
    }
    public static void searchForward(){
        foundSlot=-1;
        if(searchLocked)return;
        int k=chapter,j=bombCount;
        if(k==11)return;
        while(foundSlot==-1){
            boolean ready=false;decodeRow(k,bgOffset,false,false);
            for(;j<8;++j){
                step(j,false,k,1,-2);
                int br=GameCanvas.boardType;
                if(isBlocked()){
                    // Counts the slots ahead of the current one, 8 per chapter. For example,
                    // chapter 2 slot 5 to chapter 3 slot 1 gives 8-4=4.
                    foundSlot=((k-chapter)<<3)+(j-bombCount);
                    ready=true;break;
                }
            }
            if(ready)break;
            if(++k>=11)break;
            j=0;
        }
        // The probing decodes other rows, so the current chapter's row is decoded again before
        // returning.
        decodeRow(chapter,bgOffset,false,false);
    }
    public static void searchBack(){
        if(searchLocked)return;
        bulletX=-1;bulletY=-1;
        int k=chapter,j=bombCount;
        // A bomb count of 8 lies past the last slot, so the search starts at slot 0 of the next
        // chapter.
        if(j==8){j=0;++k;}
        if(chapter==1&&k==0){k=1;j=2;}
        if(k==11)return;
        // dataTable is saved and restored around the probing, so it ends as it was before the
        // search.
        System.arraycopy(dataTable,0,dataTableBackup,0,32);
        while(bulletX==-1){
            boolean ready=false;
            decodeRow(k,bgOffset,false,false);
            for(;j<8;++j){
                step(j,false,k,0,-1);
                if(bulletY!=-1){
                    bulletX=dataTable[bulletY];
                    ready=true;break;
                }
            }
            if(ready)break;
            if(++k>=11)break;
            j=0;
        }
        System.arraycopy(dataTableBackup,0,dataTable,0,32);
        decodeRow(chapter,bgOffset,false,false);
    }
    private static boolean isBlocked(){
        // True for types 1 and 5, for type 3 while a bonus is available, for type 4 when
        // altEnabled is set, and for type 2 under canRedo unless the special flags and offsets
        // rule it out.
        return(boardType==5||boardType==1||(boardType==2&&canRedo&&!((bestScore2!=0||specialFlag0)&&(bestScore2!=1||specialFlag1)&&(bestScore2!=2||specialFlag2||bgOffset>6)&&bgOffset<10&&bestScore2<3||clockSeconds>=16))||(boardType==3&&bonusAvailable)||(altEnabled&&boardType==4));
    }
}
