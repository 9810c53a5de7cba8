<html>
<head><title>Returned Refund</title></head>
<body>
<#list .data_model?values as value>
<p>${value}</p>
</#list>
</body>
</html>