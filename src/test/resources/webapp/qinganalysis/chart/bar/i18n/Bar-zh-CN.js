(function()
{
	var oManager = demo.common.MultilanguageManager;
	var oPackage = demo.chart.bar;
	oManager.registPackageResources(oPackage,
	{
		title: "柱状图"
	});
})();
