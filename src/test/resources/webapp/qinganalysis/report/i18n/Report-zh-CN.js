(function()
{
	var oManager = demo.common.MultilanguageManager;
	var sApp = "轻分析";
	var oPackage = demo.report;
	oManager.registPackageResources(oPackage,
	{
		tip: "欢迎使用 " + sApp + " 报表",
		// 报表标题
		title: "报表",
		quote: '他说"你好"',
		desc: "第一行"
			+"第二行",
		note: "第一段"+
			"第二段"
	});
})();
