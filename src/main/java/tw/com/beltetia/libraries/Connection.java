package tw.com.beltetia.libraries;

/**
 * Connection settings held in public, mutable fields. The no-argument constructor keeps the field
 * defaults as they are.
 */
public class Connection {
	/**
	 * 廠商交易ID
	 */
	public String CP_TxID = "";

	/**
	 * 遊戲在匯宿的識別碼(MyCard給予)
	 */
	public String Game_ID = "YOUR_GAME_ID";	
	
	/**
	 * 伺服器ID
	 */
	public String Realm_ID = "";
	/**
	 * 伺服器名稱
	 */
	public String Realm_Name = "";
	/**
	 * 角色ID
	 */
	public String Character_ID = "";
	/**
	 * 角色名稱
	 */
	public String Character_Name = "";	
	/**
	 * 廠商與MyCard溝通的唯一辨識碼(MyCard給予)
	 */
	public String CompanySecurityKey = "YOUR_COMPANY_SECURITY_KEY";
	
	/**
	 * 顯示偵錯訊息
	 */
	public Boolean showDebugger = true;
	/**
	 * 是否為測試伺服器
	 */
	public Boolean isTestServer = false;
	
	/**
	 * 建構子，建立所有連線細節
	 * @param Game_ID 匯宿代碼
	 * @param Realm_ID 伺服器ID
	 * @param Realm_Name 伺服器名稱
	 * @param Character_ID 角色ID
	 * @param Character_Name 角色名稱
	 * @param CompanySecurityKey 廠商與匯宿交換資料的密鑰(MyCard提供)
	 * @param showDebugger 啟動顯示偵錯訊息 true | false
	 * @param isTestServer 連線至測試伺服器 true | false
	 */
	public Connection(String Game_ID, String Realm_ID,
			String Realm_Name, String Character_ID,
			String Character_Name, String CompanySecurityKey,
			Boolean showDebugger, Boolean isTestServer) {
		// Every field except CP_TxID is overwritten, including with null. CP_TxID stays empty
		// until Set_CP_TxID is called. The Boolean parameters are boxed, so null can be stored in
		// them.
		this.Game_ID 				= Game_ID;
		this.Realm_ID 				= Realm_ID;
		this.Realm_Name 				= Realm_Name;
		this.Character_ID 			= Character_ID;
		this.Character_Name 		= Character_Name;
		this.CompanySecurityKey 		= CompanySecurityKey;
		this.showDebugger 			= showDebugger;
		this.isTestServer 	= isTestServer;
	} 
	
	/**
	 * 建構子
	 */
	public Connection() {
	} 	
	/**
	 * 設定廠商交易ID
	 * @param CP_TxID 廠商交易ID
	 */
	public void Set_CP_TxID(String CP_TxID){
		this.CP_TxID = CP_TxID;
	}	
	
	/**
	 * 變更角色資訊
	 * @param Character_ID 角色ID
	 * @param Character_Name 角色名稱
	 */
	public void changeCharacter(String Character_ID, String Character_Name){
		this.Character_ID = Character_ID;
		this.Character_Name = Character_Name;
	} 
	
	/**
	 * 變更伺服器資訊
	 * @param Realm_ID 伺服器ID
	 * @param Realm_Name 伺服器名稱
	 */
	public void changeRealm(String Realm_ID,
			String Realm_Name){
		this.Realm_ID = Realm_ID;
		this.Realm_Name = Realm_Name;
	}
}
