/*
 * Applet page that reads and writes a unit's six alarm limits and its identification text over TCP
 * port 30718 on the host the applet was loaded from. Get sends a 130-byte read request, waits one
 * second, and fills the read-only Current column from fixed offsets in the reply. Copy and Clear
 * fill or empty the editable New column. Set pads or cuts each New entry into a fixed slot of
 * nSetup, and SendConfig writes that block behind a write command. Each network action opens its
 * own socket through tcpip and disables all five buttons while it runs; the button handler
 * re-enables them afterwards, including after an early return.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.TextField;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class mpsconf extends Applet {
    String mps;//Configuration block header
    String powhi;   //High Power alarm level
    String powlo;  //Low Power alarm level
    String volhi; //High AC voltage alarm level
    String vollo; //Low AC voltage alarm level
    String temphi; //High Temperature alarm level
    String templo;  //Low Temperature alarm level
    String ident;  //Identification string for unit

    /**
     * Scratch text shared by the Clear handler and GetConfig; each use starts by assigning "", so
     * nothing carries over between calls.
     */
    String msg;

//Command codes
    final int GETC=0xF6;
    final int GET4=0xE4;//Read Four Data Values
    final int PUT4=0xC4;//Write Four Data Values
    final int REST=0x03;


    byte[] data=new byte[130];
    /**
     * Block image built by BTSetc_ActionPerformed and copied by SendConfig after the 4 command
     * bytes, so 4 + 126 gives the same 130 bytes as the read request.
     */
    byte[] nSetup=new byte[126];

    public tcpip tp;

//*********************************************************************
    Label label1 = new Label();
    Label label2 = new Label();
    Label label3 = new Label();
    Label label4 = new Label();
    Label label5 = new Label();
    Label label6 = new Label();
    Label label7 = new Label();
    Label label8 = new Label();
    Label label9 = new Label();

    TextField old_powhi=new TextField(); //Old High Power Alarm Level
    TextField new_powhi=new TextField(); //New High Power Alarm Level
    TextField old_powlo=new TextField(); //Old Low Power Alarm Level
    TextField new_powlo=new TextField(); //New Lo Power Alarm Level
    TextField old_volhi=new TextField();  //Old High Voltage Alarm Level
    TextField new_volhi=new TextField();  //New High Voltage Alarm Level
    TextField old_vollo=new TextField();  //Old Low Voltage Alarm Level
    TextField new_vollo=new TextField();  //New Low Voltage Alarm Level
    TextField old_temphi=new TextField();  //Old High Temp Alarm Level
    TextField new_temphi=new TextField();  //New High Temp Alarm Level
    TextField old_templo=new TextField();  //Old Low Temp Alarm Level
    TextField new_templo=new TextField();  //New Low Temp Alarm Level
    TextField old_ident=new TextField();  //Old Unit ID Text
    TextField new_ident=new TextField();  //New Unit ID Text


    Button BT_Clear = new Button();
    Button BT_Cancel = new Button();
    Button BT_Getc = new Button();
    Button BT_Setc = new Button();
    Button BT_Copy = new Button();
//***********************************************************************


    class SymAction implements java.awt.event.ActionListener {

        /**
         * Dispatches by identity of the source button; one instance of this listener is registered
         * on all five buttons in init.
         */
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if(object == BT_Cancel) {//Go Back
                BTCancel_ActionPerformed(event);
            }else if(object == BT_Getc) {//Read Current Config
                BTGetc_ActionPerformed(event);
            }else if(object == BT_Setc) {//Write New Config
                BTSetc_ActionPerformed(event);
            }else if(object == BT_Clear){
                BTClear_ActionPerformed(event);
            }else if(object == BT_Copy){
                BTCopy_ActionPerformed(event);
            }
        }
    }

    void BTCancel_ActionPerformed(java.awt.event.ActionEvent event) {
         try {
                // Resolves mps.html relative to the applet's code base, and "_self" replaces the
                // current page instead of opening a new window.
                URL url = new URL(this.getCodeBase(),"mps.html");
                this.getAppletContext().showDocument(url,"_self");
            }
            catch (MalformedURLException ex) {System.out.println("Page load failed");}
    }//Returns To Original MPS HomePage

    void BTClear_ActionPerformed(java.awt.event.ActionEvent event) {
        msg="";
        new_powhi.setText(msg);
        new_powlo.setText(msg);
        new_volhi.setText(msg);
        new_vollo.setText(msg);
        new_temphi.setText(msg);
        new_templo.setText(msg);
        new_ident.setText(msg);
        BT_enable();
    }//Clear All New Values

    void BTCopy_ActionPerformed(java.awt.event.ActionEvent event) {
        // The Current fields hold the raw read strings, with the slot byte and a trailing NUL on
        // the ident; Set trims these away again, because trim drops every char at or below a
        // space.
        new_powhi.setText(old_powhi.getText());
        new_powlo.setText(old_powlo.getText());
        new_volhi.setText(old_volhi.getText());
        new_vollo.setText(old_vollo.getText());
        new_temphi.setText(old_temphi.getText());
        new_templo.setText(old_templo.getText());
        new_ident.setText(old_ident.getText());
        BT_enable();
    }//Copy Current Values To New Values

    void BTGetc_ActionPerformed(java.awt.event.ActionEvent event) {
        GetConfig();
        BT_enable();
    }//Go And Get The Config

    /**
     * Each limit is trimmed, padded with ten spaces and cut to 9 chars, so every slot is filled.
     * For example, "45" becomes "45" plus 7 spaces, and "1234567890" becomes "123456789". The
     * ident uses the same pattern with 12 chars.
     */
    void BTSetc_ActionPerformed(java.awt.event.ActionEvent event) {
        mps="M7PS";
        powhi=new_powhi.getText().trim()+"          ";
        powhi=powhi.substring(0,9);
        powlo=new_powlo.getText().trim()+"          ";
        powlo=powlo.substring(0,9);
        volhi=new_volhi.getText().trim()+"          ";
        volhi=volhi.substring(0,9);
        vollo=new_vollo.getText().trim()+"          ";
        vollo=vollo.substring(0,9);
        temphi=new_temphi.getText().trim()+"          ";
        temphi=temphi.substring(0,9);
        templo=new_templo.getText().trim()+"          ";
        templo=templo.substring(0,9);
        ident=new_ident.getText().trim()+"            ";
        ident=ident.substring(0,12);

//Now Write The Configuration Block
        for(int i=0;i<126;i++)nSetup[i]=0x00;
        // Layout: header in bytes 0..3, byte 4 zero, limits in 9 bytes of 10-byte slots at 5, 15,
        // 25, 35, 45, 55, with each tenth byte left zero, ident in 65..76, and 77..125 zero from
        // the clearing loop. The (byte) cast keeps only the low 8 bits of each char.
        for(int a1=0;a1<4;a1++)nSetup[a1]=(byte)mps.charAt(a1);
        for(int a1=0;a1<9;a1++)nSetup[a1+5]=(byte)powhi.charAt(a1);
        for(int a1=0;a1<9;a1++)nSetup[a1+15]=(byte)powlo.charAt(a1);
        for(int a1=0;a1<9;a1++)nSetup[a1+25]=(byte)volhi.charAt(a1);
        for(int a1=0;a1<9;a1++)nSetup[a1+35]=(byte)vollo.charAt(a1);
        for(int a1=0;a1<9;a1++)nSetup[a1+45]=(byte)temphi.charAt(a1);
        for(int a1=0;a1<9;a1++)nSetup[a1+55]=(byte)templo.charAt(a1);
        for(int a1=0;a1<12;a1++)nSetup[a1+65]=(byte)ident.charAt(a1);
        // SendConfig disables the buttons itself, and this call re-enables them only after its
        // network work and pause have returned.
        SendConfig();
        BT_enable();

    }


    /**
     * disable() and enable() are the older forms of setEnabled(false) and setEnabled(true). All
     * five buttons switch together, so no second action can start from a button while one is
     * running.
     */
    void BT_disable(){
            BT_Cancel.disable();
            BT_Clear.disable();
            BT_Getc.disable();
            BT_Setc.disable();
            BT_Copy.disable();
    }
    void BT_enable(){
            BT_Cancel.enable();
            BT_Clear.enable();
            BT_Getc.enable();
            BT_Setc.enable();
            BT_Copy.enable();
    }

    /**
     * Opens a fresh connection, sends the read command, and parses the reply into the Current
     * column. On a failed lookup, failed connection or short reply it returns with the Current
     * fields unchanged.
     */
    public void GetConfig(){
        BT_disable();
        byte []temp=new byte[130]; //Bytes 0-2 Are Zero, Byte 3 Is The Command

    InetAddress host=null; //Host IP Address
    tcpip ltp=null;     //Connection For Transmission Of Commands
            // A lookup failure is swallowed and leaves host null, which then leaves ltp null and
            // ends the method below.
            try {host = InetAddress.getByName(this.getCodeBase().getHost());}
            catch (UnknownHostException ex) {}

    try {
            if(host!=null){
                // Each call makes its own socket, and nothing is kept in the tp field between
                // calls.
                ltp=new tcpip(new Socket(host,30718));//Try to Connect To Our MPS Configuration Port
                }
            else{System.out.println("Socket always open");}
        }
    catch (IOException ioe) {System.out.println("Connection failed : "+ioe.toString());}
    // Reached when no socket could be made; nothing has been sent yet.
    if(ltp==null)return;
    // The remaining 126 bytes go out as zeros.
    temp[0]=0x00;temp[1]=0x00;temp[2]=0x00;temp[3]=(byte)GET4;//Get Four Items
    // Passing false keeps the output stream open, because closing it would close the socket before
    // the reply is read.
    ltp.send(temp,false);


        // receive does not wait. It takes only the bytes already available, so the reply must have
        // arrived within this second, and later bytes are never read.
        try {Thread.sleep(1000);}
        catch (Exception e) {}

    // Passing true closes the input stream, which also closes the socket, so no separate
    // disconnect is needed here.
    temp=ltp.receive(true);
    // An exception inside receive yields an empty array, which also ends here.
    if(temp.length<81)return;//No full reply came in time
    msg="";
    // 10 bytes per limit: the 9 characters plus the following slot byte, which is 0 in blocks this
    // applet writes.
    for(int i=9;i<19;i++)msg+=(char)(temp[i]&0xFF);
    old_powhi.setText(msg);
    msg="";
    // These offsets equal the nSetup offsets plus 4, the same shift SendConfig applies when it
    // places nSetup after its command bytes; for example, nSetup[15] corresponds to temp[19].
    for(int i=19;i<29;i++)msg+=(char)(temp[i]&0xFF);
    old_powlo.setText(msg);
    msg="";
    for(int i=29;i<39;i++)msg+=(char)(temp[i]&0xFF);
    old_volhi.setText(msg);
    msg="";
    for(int i=39;i<49;i++)msg+=(char)(temp[i]&0xFF);
    old_vollo.setText(msg);
    msg="";
    for(int i=49;i<59;i++)msg+=(char)(temp[i]&0xFF);
    old_temphi.setText(msg);
    msg="";
    for(int i=59;i<69;i++)msg+=(char)(temp[i]&0xFF);
    old_templo.setText(msg);
    msg="";
    // The ident takes 12 bytes, 69..80, which is why the length check above requires at least 81
    // bytes.
    for(int i=69;i<81;i++)msg+=(char)(temp[i]&0xFF);
    msg+=(char)0x00;
    old_ident.setText(msg);
    }


    /**
     * Write-only exchange: sends the command and block, then closes the socket without reading any
     * reply.
     */
    public void SendConfig(){
        BT_disable();
        byte []command=new byte[130]; //Bytes 0-2 Are Zero, Byte 3 Is The Command

    InetAddress host=null; //Host IP Address
    tcpip ltp=null;     //Connection For Transmission Of Commands

            try {host = InetAddress.getByName(this.getCodeBase().getHost());}
            catch (UnknownHostException ex) {}


        try {
            if(host!=null){
                ltp=new tcpip(new Socket(host,30718));//Try to Connect To Our MPS Configuration Port
                }
            else{System.out.println("Socket always open");}
            }
        catch (IOException ioe) {System.out.println("Connection failed : "+ioe.toString());}
        // Returns before anything is sent, so nSetup stays as built and can be sent again by
        // another Set.
        if(ltp==null)return;

        command[0]=0x00;command[1]=0x00;command[2]=0x00;
        command[3]=(byte)PUT4;
        // Copies the whole of nSetup into command[4..129], so bytes 0..2 stay zero and byte 3
        // carries PUT4.
        for(int i=0;i<126;i++)command[i+4]=nSetup[i];
        ltp.send(command,false);
        // Closing the socket right after the flush is all the cleanup needed, since no reply is
        // read.
        ltp.disconnect();
        // This sleep runs inside the Set handler, so the buttons stay disabled for these five
        // seconds before BT_enable runs.
        try {Thread.sleep(5000);}
        catch (Exception e) {}

    }//And Send To Host





    public void init(){
//Set Up A Few Standard Fonts
        Font font=new Font("Dialog",Font.BOLD,16);
        Font font1=new Font("Dialog",Font.BOLD,20);


        System.out.println("Initializing !!!");
        setBackground(Color.lightGray);
        // 500 by 430 pixels fits the lowest button row, which starts at y=395 and is 30 pixels
        // high.
        setSize(500,430);

        // Without a layout manager the setBounds calls below decide every position; a manager
        // would override them.
        setLayout(null);

        label1.setText("Current:");
        add(label1);
        label1.setFont(font);
        // Three columns: labels at x=5, Current fields at x=230 and New fields at x=360, each
        // field 120 pixels wide.
        label1.setBounds(250,25,100,25);

        label2.setText("New:");
        add(label2);
        label2.setFont(font);
        label2.setBounds(380,25,100,25);

        label3.setText("Power High Limit :");
        add(label3);
        label3.setFont(font);
        // Rows sit 40 pixels apart, from y=60 for the power high limit down to y=300 for the
        // ident.
        label3.setBounds(5,60,200,25);

        add(old_powhi);
        old_powhi.setFont(font);
        old_powhi.setBounds(230,60,120,25);
        // Current fields are read-only; only GetConfig writes them.
        old_powhi.setEditable(false);

        add(new_powhi);
        new_powhi.setFont(font);
        new_powhi.setBounds(360,60,120,25);
        new_powhi.setEditable(true);
        new_powhi.setBackground(Color.white);

        label4.setText("Power Low Limit :");
        add(label4);
        label4.setFont(font);
        label4.setBounds(5,100,200,25);

        add(old_powlo);
        old_powlo.setFont(font);
        old_powlo.setBounds(230,100,120,25);
        old_powlo.setEditable(false);

        add(new_powlo);
        new_powlo.setFont(font);
        new_powlo.setBounds(360,100,120,25);
        new_powlo.setEditable(true);
        new_powlo.setBackground(Color.white);

        label5.setText("Voltage High Limit :");
        add(label5);
        label5.setFont(font);
        label5.setBounds(5,140,200,25);

        add(old_volhi);
        old_volhi.setFont(font);
        old_volhi.setBounds(230,140,120,25);
        old_volhi.setEditable(false);

        add(new_volhi);
        new_volhi.setFont(font);
        new_volhi.setBounds(360,140,120,25);
        new_volhi.setEditable(true);
        new_volhi.setBackground(Color.white);

        label6.setText("Voltage Low Limit :");
        add(label6);
        label6.setFont(font);
        label6.setBounds(5,180,200,25);

        add(old_vollo);
        old_vollo.setFont(font);
        old_vollo.setBounds(230,180,120,25);
        old_vollo.setEditable(false);

        add(new_vollo);
        new_vollo.setFont(font);
        new_vollo.setBounds(360,180,120,25);
        new_vollo.setEditable(true);
        new_vollo.setBackground(Color.white);

        label7.setText("Temperature High Limit :");
        add(label7);
        label7.setFont(font);
        label7.setBounds(5,220,200,25);

        add(old_temphi);
        old_temphi.setFont(font);
        old_temphi.setBounds(230,220,120,25);
        old_temphi.setEditable(false);

        add(new_temphi);
        new_temphi.setFont(font);
        new_temphi.setBounds(360,220,120,25);
        new_temphi.setEditable(true);
        new_temphi.setBackground(Color.white);

        label8.setText("Temperature Low Limit :");
        add(label8);
        label8.setFont(font);
        label8.setBounds(5,260,200,25);

        add(old_templo);
        old_templo.setFont(font);
        old_templo.setBounds(230,260,120,25);
        old_templo.setEditable(false);

        add(new_templo);
        new_templo.setFont(font);
        new_templo.setBounds(360,260,120,25);
        new_templo.setEditable(true);
        new_templo.setBackground(Color.white);

        label9.setText("Unit Identification :");
        add(label9);
        label9.setFont(font);
        label9.setBounds(5,300,200,25);

        add(old_ident);
        old_ident.setFont(font);
        old_ident.setBounds(230,300,120,25);
        old_ident.setEditable(false);

        add(new_ident);
        new_ident.setFont(font);
        new_ident.setBounds(360,300,120,25);
        new_ident.setEditable(true);
        new_ident.setBackground(Color.white);


        BT_Cancel.setLabel("Back");
        add(BT_Cancel);
        BT_Cancel.setBackground(Color.blue);
        BT_Cancel.setFont(font1);
        BT_Cancel.setBounds(5,395,150,30);

        BT_Getc.setLabel("Get");
        add(BT_Getc);
        BT_Getc.setBackground(Color.gray);
        BT_Getc.setFont(font1);
        BT_Getc.setBounds(230,350,120,30);

        BT_Clear.setLabel("Clear");
        add(BT_Clear);
        BT_Clear.setBackground(Color.gray);
        BT_Clear.setFont(font1);
        BT_Clear.setBounds(230,395,120,30);

        BT_Copy.setLabel("Copy");
        add(BT_Copy);
        BT_Copy.setBackground(Color.gray);
        BT_Copy.setFont(font1);
        BT_Copy.setBounds(360,350,120,30);

        BT_Setc.setLabel("Set");
        add(BT_Setc);
        BT_Setc.setBackground(Color.gray);
        BT_Setc.setFont(font1);
        BT_Setc.setBounds(360,395,120,30);

        // The listener is attached only after every component has been added and laid out, so no
        // handler can run against a half-built page.
        validate();

        SymAction alis=new SymAction();
        BT_Cancel.addActionListener(alis);
        BT_Clear.addActionListener(alis);
        BT_Getc.addActionListener(alis);
        BT_Setc.addActionListener(alis);
        BT_Copy.addActionListener(alis);
    }
}
