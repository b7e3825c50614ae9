(function()
{
	var oManager = demo.common.MultilanguageManager;
	var oPackage = demo.report;
	oManager.registPackageResources(oPackage,
	{
		title: "報表"
	});
})();
