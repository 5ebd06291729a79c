package com.letv.tracker2.enums;

/**
 * 乐视生态圈事件类型
 */
public enum EventType {
    /**
     * 曝光
     */
    Expose("expose"),
    /**
     * 点击
     */
    Click("click"),
    /**
     * 安装
     */
    Install("install"),
    /**
     * 卸载
     */
    Uninstall("uninstall"),
    /**
     * 升级
     */
    Upgrade("upgrade"),
    /**
     * 下载
     */
    Download("download"),
    /**
     * 跳转
     */
    Jump("jump"),
    /**
     * 同步
     */
    Sync("sync"),
    /**
     * 上传
     */
    Upload("upload"),
    /**
     * 搜索结果
     */
    SearchResult("searchRes"),
    /**
     * 订阅
     */
    Book("book"),
    /**
     * 取消订阅
     */
    Unbook("unbook"),
    /**
     * 关注
     */
    Follow("follow"),
    /**
     * 异常
     */
    Exception("exception"),
    /**
     * 推送
     */
    Push("push"),
    /**
     * 排序
     */
    Sort("sort"),
    /**
     * 切换桌面
     */
    SwitchDesktop("switchDesktop"),
    /**
     * 删除
     */
    Remove("remove"),
    /**
     * 打开
     */
    Open("open"),
    /**
     * 未打开
     */
    Unopen("unopen"),
    /**
     * 关闭
     */
    Close("close"),
    /**
     * 返回
     */
    GoBack("back"),
    /**
     * 切换模式
     */
    SwitchMode("switchMode"),
    /**
     * 连接
     */
    Connect("connect"),
    /**
     * 分享
     */
    Share("share"),
    /**
     * 切换消息
     */
    SwitchMessage("switchMess"),
    /**
     * 切换app
     */
    SwitchApp("switchApp"),
    /**
     * 设置
     */
    Set("set"),
    /**
     * 拦截
     */
    Intercept("intercept"),
    /**
     * 提醒
     */
    Reminder("reminder"),
    /**
     * 接收
     */
    Receive("receive"),
    /**
     * 静音
     */
    Mute("mute"),
    /**
     * 接听
     */
    AnswerPhone("answer"),
    /**
     * 挂断
     */
    Hangup("hangup"),
    /**
     * 断开连接
     */
    LoseConnect("loseConn"),
    /**
     * 回拨
     */
    Callback("callback"),
    /**
     * 快捷操作
     */
    Shortcut("shortcut"),
    
    //以下为相机事件类型
    /**
     * 拍照
     */
    TakePhoto("photo"),
    /**
     * 录影
     */
    Record("record"),
    /**
     * 滤镜
     */
    PhotoFilter("filter"),
    
    /**
     * 解锁
     */
    Unlock("unlock"),
    /**
     * 显示通知栏
     */
    ShowNoticebar("showNoticebar"),
    /**
     * 清理内存
     */
    ClearMemory("clearMemory"),
    /**
     * 超时
     */
    Timeout("timeout"),
    /**
     * 评论
     */
    Comment("comment"),
    /**
     * 上
     */
    Up("up"),
    /**
     * 下
     */
    Down("down"),
    /**
     * 弹出
     */
    Popup("popup"),
    /**
     * 顶置
     */
    TopAllocated("top"),
    /**
     * 添加
     */
    Add("add"),
    /**
     * 呼出
     */
    CallOut("callout"),
    /**
     * 复制
     */
    Copy("copy"),
    /**
     * 移动
     */
    Move("move"),
    /**
     * 发送
     */
    Send("send"),
    /**
     * 删除
     */
    Delete("delete"),
    /**
     * 压缩
     */
    Compress("compress"),
    /**
     * 解压
     */
    Decompress("decompress"),
    /**
     * 重命名
     */
    Rename("rename"),
    /**
     * 创建
     */
    Create("create"),
    /**
     * 切换
     */
    Switch("switch"),
    /**
     * 订阅
     */
    Subscrible("subscrible"),
    /**
     * 取消订阅
     */
    Unsubscrible("unsubscrible"),
    /**
     * 接受
     */
    Accept("accept"),
    /**
     * 拒绝
     */
    Refuse("refuse"),
    /**
     * 拿不准
     */
    NotSure("notsure"),
    
    /**
     * 播放
     */
    Play("play"),
    /**
     * 更新
     */
    Update("update"),
    /**
     * 刷新
     */
    Refresh("refresh"),
    /**
     * 滑动
     */
    Glide("glide");

    private String id;

    private EventType(String id) {
        this.id = id;
    }
    
    
    public String getEventId(){
    	return this.id;
    }
    
    /**
	 * 判断对应的EventType是否存在
	 */
    public static boolean isExsited(String id){
		boolean result = false;
		for(EventType type : EventType.values()){
			if(type.getEventId().equals(id)){
				result = true;
				break;
			}
		}
		return result;
	}
    
}
