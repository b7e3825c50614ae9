	title: "标题",
