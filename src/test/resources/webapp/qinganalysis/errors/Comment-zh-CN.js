	var oPackage = demo.errors;
	title: "标题", // 标题
